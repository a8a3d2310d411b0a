/*
 * Runs two remote notice calls in the background for one order, fixed at construction: booking an
 * appointment for a mobile number, and confirming the order with a status. Each call creates a
 * fresh AsyncTask because an AsyncTask can execute only once.
 */
package unnamed;

import android.os.AsyncTask;

public class NoticeTaskRunner {
    private String orderNo;
    private NoticeService remote = new NoticeService();

    public NoticeTaskRunner(String orderNo){
        this.orderNo = orderNo;
    }

    public void makeAppointmentAsync(String mobilephone){
        new MakeAppointmentTask().execute(mobilephone);
    }

    public void confirmOrderAsync(String mobilephone, String status){
        // params[0] is the mobile number and params[1] the status, which is the order
        // ConfirmOrderTask.send reads them in.
        new ConfirmOrderTask().execute(mobilephone, status);
    }

    // 查询一个
    class MakeAppointmentTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            return send(params);
        }

        protected String send(String... params){
            return remote.makeAppointment(params[0], orderNo);
        }
    }

    class ConfirmOrderTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... params) {
            return send(params);
        }

        protected String send(String... params){
            return remote.confirmOrder(params[0], orderNo, params[1]);
        }
    }
}
