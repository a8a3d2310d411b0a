/*
 * Runs four order operations (booking, status submission, cancellation and a cancellation request)
 * on AsyncTasks that call OrderService off the main thread and report back through the caller's
 * Handler. Each start method builds one task and executes it with its string arguments. The task's
 * onPostExecute runs on the main thread and turns the service result into a Message whose what is
 * 1 on success and 0 on failure. Submission works differently: the order id, phone and status are
 * kept in this runner's fields rather than passed to the task, and a successful submission also
 * starts an order confirmation notice.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taldero.util.MyApplication;

import java.util.List;
import java.util.Map;

public class BookingTaskRunner {
    /**
     * One service object is shared by every task this runner starts.
     */
    private OrderService remote = new OrderService();
    /**
     * SubmitTask reads these three fields while it runs and when it finishes, so startSubmit must
     * set them before executing. A later startSubmit on the same runner replaces them for any
     * submission still running.
     */
    private String orderId;
    private String status;
    private String mobilePhone;

    /**
     * The three strings are passed as userId, studioId, userType, which is the order in which book
     * reads them by index.
     */
    public void startBooking(Handler handler, float price, String userId, String studioId, String userType, List<Map<String, Object>> childOrders){
            new BookTask(handler, price, childOrders).execute(userId, studioId, userType);
    }

    /**
     * Only the account travels as a task argument; the other values are stored first so that
     * SubmitTask can read them from the runner.
     */
    public void startSubmit(Handler handler, String orderId, String account, String mobilePhone, String status){
        this.orderId = orderId;
        this.mobilePhone = mobilePhone;
        this.status = status;
        new SubmitTask(handler).execute(account);
    }

    public void startCancel(Handler handler, String orderId, String account, String status){
        new CancelTask(handler).execute(orderId, account, status);
    }

    public void startApplyCancel(Handler handler, String orderId, String account, String reason){
        new ApplyCancelTask(handler).execute(orderId, account, reason);
    }

    /**
     * 预约任务
     */
    class BookTask extends AsyncTask<String, Void, String>{
        private Handler handler;
        private float price;
        private List<Map<String, Object>> childOrders;

        public BookTask(Handler handler, float price, List<Map<String, Object>> childOrders) {
            this.handler = handler;
            this.price = price;
            this.childOrders = childOrders;
        }

        @Override
        protected String doInBackground(String... info) {
            return book(info);
        }

        @Override
        protected void onPostExecute(String appointmentId) {
            sendResult(appointmentId);
        }

        // userId, studioId, userType
        protected String book(String... info){
            // Price and child orders come from the task's constructor, and the three ids come from
            // the execute arguments.
            return remote.addOrderInfo(info[0], info[1], info[2], price, childOrders);
        }

        protected void sendResult(String appointmentId){
            Message message = new Message();
            // A null, empty or literal "error" id counts as failure, which gives what 0 and a
            // toast. Any other id gives what 1 with the id in obj, so "A123" yields what 1 and obj
            // "A123".
            if(appointmentId == null || appointmentId.isEmpty() || appointmentId.equals("error")){
                message.what = 0;
                Toast.makeText(MyApplication.getContext(), "预约失败，可能是网络不稳定，请稍后重试.", Toast.LENGTH_SHORT).show();
            }else{
                message.what = 1;
                message.obj = appointmentId;
            }
            handler.sendMessage(message);
        }
    }

    class SubmitTask extends AsyncTask<String, Void, Boolean>{
        private Handler handler;

        public SubmitTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(String... account) {
            return updateStatus(account);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        protected Boolean updateStatus(String... account){
            // Uses the runner's orderId and status, set by startSubmit, together with the account
            // from execute.
            return remote.updateAppointmentStatus(orderId, account[0], status);
        }

        protected void sendResult(Boolean result){
            Message message = new Message();
            // On success the confirmation notice is started with the stored phone and status
            // before the handler receives what 1.
            if(!result){
                message.what = 0;
            }else{
                message.what = 1;
                NoticeTaskRunner noticeRunner = new NoticeTaskRunner(orderId);
                noticeRunner.confirmOrderAsync(mobilePhone, status);
            }
            handler.sendMessage(message);
        }
    }

    /**
     * 取消订单任务
     */
    class CancelTask extends AsyncTask<String, Void, Boolean>{
        private Handler handler;

        public CancelTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(String... info) {
            return cancel(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        protected Boolean cancel(String... info){
            // Arguments are orderId, account and status, in the order startCancel passes them.
            return remote.updateOrderStatus(info[0], info[1], info[2]);
        }

        protected void sendResult(Boolean result){
            Message message = new Message();
            if(!result){
                message.what = 0;
            }else{
                message.what = 1;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * 申请撤单任务
     */
    class ApplyCancelTask extends AsyncTask<String, Void, Boolean>{
        private Handler handler;

        public ApplyCancelTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(String... info) {
            return applyCancel(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        protected Boolean applyCancel(String... info){
            // Arguments are orderId, account and reason, in the order startApplyCancel passes
            // them.
            return remote.applyCancelOrder(info[0], info[1], info[2]);
        }

        protected void sendResult(Boolean result){
            Message message = new Message();
            if(!result){
                message.what = 0;
            }else{
                message.what = 1;
            }
            handler.sendMessage(message);
        }
    }
}
