/*
 * On shutdown broadcasts, adds one to a shutdown counter in shared preferences, then on a worker
 * thread rewrites every traficBean row so the traffic counted since its offset is kept as
 * lastShutDown and the offset is reset to zero.
 */
package com.valtario.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtario.common.traffic.bean.TraficBean;
import com.valtario.common.traffic.util.SPUtils;
import com.valtario.common.traffic.util.TraficDao;

import java.util.List;

/**
*监听关机广播(ACTION_SHUTDOWN)，累加关机次数key_mobile_shutdown_time，
*并把关机前的流量记录写入数据库。
*/
public class DeviceShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {

            SPUtils spUtils = SPUtils.getInstance(context);
            int shutdownTime = spUtils.getInt("key_mobile_shutdown_time", 0);
            // Pre-increment stores the new value, e.g. 2 becomes 3.
            spUtils.putInt("key_mobile_shutdown_time", ++shutdownTime);

            // The counter is saved first; the database work then runs on a separate thread instead
            // of the broadcast thread.
            new Thread(new DoShutDownThread(context)).start();
        }
    }

    private void doShutDown(Context context) {
        TraficDao dao = TraficDao.getInstance(context);
        List<TraficBean> result = dao.find();
        int count = dao.find().size();
        // 保存关机信息
        for(int i = 0; i < count; i++) {
            int id = result.get(i).getId();
            String sql = "update traficBean set offset=?,lastShutDown=? where id=?";
            // For each row, lastShutDown becomes curRecord minus offset, e.g. curRecord 5000 and
            // offset 1200 store 3800, and offset becomes "0".
            String[] args = new String[] {
                    "0",
                    (result.get(i).getCurRecord() - result.get(i).getOffset()) + "", id + ""
            };

            dao.execSql(sql, args);
        }
    }

    /**
     * An inner class, so run can call the receiver's doShutDown with the context it was given.
     */
    class DoShutDownThread implements Runnable {
       private Context context;

        public DoShutDownThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            doShutDown(context);
        }
    }

}
