/*
 * Backs an editable list of serial numbers, one row per entry in mSnList, with a 1-based row
 * number, a text field, and optional scan, delete and print icons. Edits in a row's field are
 * written straight back into mSnList at that position, so the caller's list always holds the typed
 * values. Scan, delete and print taps are passed to the ScanListenering set through
 * setScanListenering. Four flags fixed at construction decide whether the field is editable,
 * whether the scan icon shows, and whether the row is read-only detail or offers delete and print.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.imp.ScanListenering;
import com.valtario.easysales.R;

import java.util.List;

public class UseGunsScanAdapter extends BaseAdapter {
        /**
         * mIsCodeIV shows the scan icon, mIsDetail hides delete and the hint, isEdit enables the
         * field, and isPrint adds a print icon when not in detail mode.
         */
        private boolean mIsCodeIV = false;
        private boolean mIsDetail = false;
        private boolean isEdit = false;
        private boolean isPrint=false;
        private LayoutInflater mInflater;
        private List<String> mSnList;
        private ScanListenering mScanListenering;

        /**
         * This constructor leaves the scan, detail and print flags false, so rows show only the
         * number, field and delete icon.
         */
        public UseGunsScanAdapter(Context context, List<String> mSnList, boolean isEdit) {
            this.mSnList = mSnList;
            mInflater = LayoutInflater.from(context);
            this.isEdit = isEdit;
        }

        public UseGunsScanAdapter(Context context, List<String> mSnList, boolean mIsCodeIV, boolean mIsDetail) {
            this.mSnList = mSnList;
            mInflater = LayoutInflater.from(context);
            this.mIsCodeIV = mIsCodeIV;
            this.mIsDetail = mIsDetail;
        }

    public UseGunsScanAdapter(Context context, List<String> mSnList, boolean mIsCodeIV, boolean mIsDetail, boolean isEdit) {
        this.mSnList = mSnList;
        mInflater = LayoutInflater.from(context);
        this.mIsCodeIV = mIsCodeIV;
        this.mIsDetail = mIsDetail;
        this.isEdit = isEdit;
    }
    public UseGunsScanAdapter(Context context, List<String> mSnList, boolean mIsCodeIV, boolean mIsDetail, boolean isEdit,boolean isPrint) {
            this.mSnList = mSnList;
            mInflater = LayoutInflater.from(context);
            this.mIsCodeIV = mIsCodeIV;
            this.mIsDetail = mIsDetail;
            this.isEdit = isEdit;
            this.isPrint=isPrint;
        }
        /**
         * The new list is the one edits are written into from then on.
         */
        public void refresh(List<String> mSnList){
            this.mSnList=mSnList;
            notifyDataSetChanged();
        };
        /**
         * Must be set before any scan, delete or print icon is tapped, since their handlers call
         * it without a null check.
         */
        public void setScanListenering(ScanListenering mScanListenering){
                this.mScanListenering = mScanListenering;
        }
        @Override
        public int getCount() {
            return mSnList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSnList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                // A new view is inflated on every call and convertView is ignored, so each row
                // gets exactly one TextWatcher; a reused view would collect watchers from earlier
                // positions.
                View view = mInflater.inflate(R.layout.scanner_item, null);
                view.setPadding(10,14,10,14);
                TextView num_tv = (TextView) view.findViewById(R.id.num_tv);
                final EditText sn_et = (EditText) view.findViewById(R.id.sn_et);
                final ImageView delete_iv = (ImageView) view.findViewById(R.id.del_iv);
                delete_iv.setTag(position);
            // The watcher is added before the text is set at the end of getView, so that setText
            // also runs afterTextChanged and writes the same value back into mSnList.
            sn_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable edit) {
                    // Empty text clears a stored serial; an entry that is already empty is left
                    // as it is.
                    if(TextUtils.isEmpty(edit.toString())){
                        // The set is skipped when the entry is already empty, so rebinding an
                        // empty row leaves mSnList unchanged.
                        if(!TextUtils.isEmpty(mSnList.get(position))){
                            mSnList.set(position,"");
                        }
                        return;
                    }
                    mSnList.set(position,edit.toString());
                }
            });
                if(mIsCodeIV){
                    ImageView scan_iv = (ImageView) view.findViewById(R.id.scan_iv);
                    scan_iv.setVisibility(View.VISIBLE);
                    scan_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The field itself is passed so the listener can put a scanned code
                            // into it, which the watcher then stores in mSnList.
                            mScanListenering.onScan(sn_et);
                        }
                    });
                }
                // A disabled field still shows the stored serial; only typing into it is blocked.
                if(isEdit){
                    sn_et.setEnabled(true);
                }else {
                    sn_et.setEnabled(false);
                }
                // In detail mode the delete icon is hidden and no print icon is added, whatever
                // isPrint holds.
                if(mIsDetail){
                    delete_iv.setVisibility(View.GONE);
                    sn_et.setHint("");
                }else {
                    delete_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the position is reported; the listener must remove the entry
                            // and call refresh or notifyDataSetChanged for the rows to renumber.
                            mScanListenering.delSn_onClick(position);
                        }
                    });
                    if(isPrint){
                        ImageView print_iv= (ImageView) view.findViewById(R.id.print_iv);
                        print_iv.setVisibility(View.VISIBLE);
                        print_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The print icon uses the same onScan callback as the scan icon,
                                // passing this row's field.
                                mScanListenering.onScan(sn_et);
                            }
                        });
                    }

                }

                // Row numbers are 1-based, e.g. position 0 shows "1".
                num_tv.setText((position + 1) + "");
                sn_et.setText(TextUtils.isEmpty(mSnList.get(position)) ? "" : mSnList.get(position));
            return view;
        }

    }
