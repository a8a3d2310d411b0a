package unnamed;

import android.content.res.XmlResourceParser;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AgreementParser {
    private int resourceId;
    private View view;

    public AgreementParser(int resourceId, View view){
        this.resourceId = resourceId;
        this.view = view;
    }
    public List<PaymentInfo> parseAgreement(){
        List<PaymentInfo> agreementInfos = null;
        XmlResourceParser xmlResourceParser = view.getResources().getXml(resourceId);
        try {
            agreementInfos = new ArrayList<PaymentInfo>();
            PaymentInfo paymentInfo = null;
            String orderId = null;
            String remark = null;
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT){
                switch (xmlResourceParser.getEventType()){
                    case XmlResourceParser.START_TAG:
                        if (xmlResourceParser.getName().equals("AgreementItem")){
                            orderId = xmlResourceParser.getAttributeValue(0);
                            paymentInfo = new PaymentInfo();
                            paymentInfo.setOrderId(orderId);
                            switch (orderId){
                                case "0":
                                    remark = "　　"+xmlResourceParser.nextText();
                                    paymentInfo.setRemark(remark);
                                    paymentInfo.setAmount(14.0F);
                                    break;
                                case "1":
                                    remark = xmlResourceParser.nextText();
                                    paymentInfo.setRemark(remark);
                                    paymentInfo.setAmount(16.0F);
                            	break;
                                case "2":
                                    remark = "　　"+xmlResourceParser.nextText();
                                    paymentInfo.setRemark(remark);
                                    paymentInfo.setAmount(14.0F);
                                    break;
                                case "3":
                                    remark = "　　　　"+xmlResourceParser.nextText();
                                    paymentInfo.setRemark(remark);
                                    paymentInfo.setAmount(12.0F);
                                    break;
                            }
                            agreementInfos.add(paymentInfo);
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        break;
                    case XmlResourceParser.TEXT:
                        break;
                }
                xmlResourceParser.next();
            }
        }catch (Exception e){
            agreementInfos = null;
        }
        return agreementInfos;
    }
}
