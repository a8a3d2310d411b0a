package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taldero.util.MyApplication;

import java.util.List;
import java.util.Map;

public class BookingTaskRunner {
    private OrderService remote = new OrderService();
    private String userId;
    private String sessionToken;
    private String sourceKey;

    public void startBooking(Handler handler, float price, String userId, String studioId, String stylists, List<Map<String, Object>> childOrders){
            new BookTask(handler, price, childOrders).execute(userId, studioId, stylists);
    }

    public void startSubmit(Handler handler, String uid, String appointmentId, String shopId, String phone){
        userId = uid;
        sourceKey = shopId;
        sessionToken = phone;
        new SubmitTask(handler).execute(appointmentId);
    }

    public void startCancel(Handler handler, String status, String uid, String shopId){
        new CancelTask(handler).execute(status, uid, shopId);
    }

    public void startVerify(Handler handler, String status, String uid, String shopId){
        new VerifyTask(handler).execute(status, uid, shopId);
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

        // userId, studioId, stylists
        protected String book(String... info){
            String appointmentId = remote.addOrderInfo(info[0], info[1], info[2], price, childOrders);
            return appointmentId;
        }

        protected void sendResult(String appointmentId){
            Message message = new Message();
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
        protected Boolean doInBackground(String... appointmentId) {
            return validate(appointmentId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        protected Boolean validate(String... appointmentId){
            return remote.updateAppointmentStatus(userId, appointmentId[0], sessionToken);
        }

        protected void sendResult(Boolean result){
            Message message = new Message();
            if(!result){
                message.what = 0;
            }else{
                message.what = 1;
                StudioQueryRunner queryRunner = new StudioQueryRunner(userId);
                queryRunner.queryPairAsync(sourceKey, sessionToken);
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
    class VerifyTask extends AsyncTask<String, Void, Boolean>{
        private Handler handler;

        public VerifyTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        protected Boolean doInBackground(String... info) {
            return verify(info);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sendResult(result);
        }

        protected Boolean verify(String... info){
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
