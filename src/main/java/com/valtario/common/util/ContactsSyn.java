/*
 * Writes employees into the device contacts. empInsert skips a null employee, a blank name or a
 * name some contact already shows, then applies one batch built by operations; empsSave calls it
 * once per employee. Each batch starts with a raw-contact insert that the later data rows point
 * back to, so all the rows land on one new contact.
 */
package com.valtario.common.util;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valtario.common.bean.Emp;

import java.util.ArrayList;
import java.util.List;

/**
 * 把员工存入手机通讯录（姓名、手机、工作电话、邮箱、部门与职位），已有同名联系人的不再添加
 */
public class ContactsSyn {

	/**
	 * 添加一个员工，已存在或保存失败时返回 false
	 */
	public boolean empInsert(Context context, Emp emp) {
		// The duplicate check matches the display name exactly and compares no phone numbers, so
		// two employees sharing a name yield one contact.
		if (emp == null || TextUtils.isEmpty(emp.getEmpName()) || exists(context, emp.getEmpName()))
			return false;
		try {
			// A thrown failure from the batch is printed and reported as false.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations(emp));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 批量添加，至少新存入一个时返回 true
	 */
	public boolean empsSave(Context context, List<Emp> emps) {
		boolean saved = false;
		if (emps == null)
			return false;
		for (Emp emp : emps) {
			// A failed or skipped employee does not stop the loop, and an empty list returns
			// false.
			if (empInsert(context, emp))
				saved = true;
		}
		return saved;
	}

	private boolean exists(Context context, String name) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts.DISPLAY_NAME + "=?",
					new String[]{name}, null);
			// A failed query counts as no match, so the insert still goes ahead.
			return cursor != null && cursor.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private ArrayList<ContentProviderOperation> operations(Emp emp) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name make a device-local raw contact. This insert must stay at
		// index 0 because data() back-references result 0.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		ops.add(data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, emp.getEmpName()).build());
		if (!TextUtils.isEmpty(emp.getMobilePhone())) {
			ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, emp.getMobilePhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
		}
		if (!TextUtils.isEmpty(emp.getWorkPhone())) {
			ops.add(data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, emp.getWorkPhone())
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
		}
		if (!TextUtils.isEmpty(emp.getEmail())) {
			ops.add(data(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Email.DATA, emp.getEmail())
					.withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());
		}
		// One organization row covers both fields. It is added when either one is filled, and the
		// other may be stored empty or null.
		if (!TextUtils.isEmpty(emp.getEmpOrgName()) || !TextUtils.isEmpty(emp.getPosition())) {
			ops.add(data(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, emp.getEmpOrgName())
					.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, emp.getPosition()).build());
		}
		return ops;
	}

	private ContentProviderOperation.Builder data(String mimeType) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, mimeType);
	}
}
