/*
 * Turns an XML resource of AgreementItem elements into a list of AgreementItem objects, walking it
 * with a pull parser from the given view's resources. Each element's first attribute picks an
 * indentation prefix and a text size. The element's text becomes the item's text.
 */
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
    /**
     * Loops until END_DOCUMENT. Only start tags named AgreementItem produce output; every other
     * event just advances the parser at the bottom of the loop.
     */
    public List<AgreementItem> parseAgreement(){
        List<AgreementItem> agreementInfos = null;
        XmlResourceParser xmlResourceParser = view.getResources().getXml(resourceId);
        try {
            agreementInfos = new ArrayList<AgreementItem>();
            AgreementItem item = null;
            String type = null;
            String text = null;
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT){
                switch (xmlResourceParser.getEventType()){
                    case XmlResourceParser.START_TAG:
                        if (xmlResourceParser.getName().equals("AgreementItem")){
                            // Reads the attribute by position 0, not by name, so the type has to
                            // be the element's first attribute.
                            type = xmlResourceParser.getAttributeValue(0);
                            item = new AgreementItem();
                            item.setType(type);
                            // "0" and "2" get two full-width spaces and size 14, "1" gets no
                            // prefix and size 16, and "3" gets four full-width spaces and size 12.
                            // An unrecognised type still adds an item that has its type set but no
                            // text or size.
                            switch (type){
                                case "0":
                                    // nextText consumes the element's text and leaves the parser
                                    // on its end tag, so the next() at the loop bottom moves past
                                    // that element.
                                    text = "　　"+xmlResourceParser.nextText();
                                    item.setText(text);
                                    item.setTextSize(14.0F);
                                    break;
                                case "1":
                                    text = xmlResourceParser.nextText();
                                    item.setText(text);
                                    item.setTextSize(16.0F);
                            	break;
                                case "2":
                                    text = "　　"+xmlResourceParser.nextText();
                                    item.setText(text);
                                    item.setTextSize(14.0F);
                                    break;
                                case "3":
                                    text = "　　　　"+xmlResourceParser.nextText();
                                    item.setText(text);
                                    item.setTextSize(12.0F);
                                    break;
                            }
                            agreementInfos.add(item);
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
            // Any exception discards the items collected so far, so callers get null rather than a
            // partial list.
            agreementInfos = null;
        }
        return agreementInfos;
    }
}
