/*
 * Downloads one city/region XML document through a Volley queue and reports results to a Handler.
 * It extracts either all city names or the regions of one named city. Both loaders request the
 * same URL on every call and parse the response as an XmlPullParser inside the Volley listener.
 * Success sends what 1 with the name list in obj, while parse errors and network errors send an
 * empty message with what 0. Each load assigns a new list to its field, so a list already handed
 * out in an earlier message is not changed by later loads.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.taldero.util.MyApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegionLoader {
    private List<String> cityNames = new ArrayList<>();
    private List<String> regionNames = new ArrayList<>();
    private Handler handler;
    private String dataUrl = "";
    /**
     * Built once per loader from the application context, so every request from this instance goes
     * through one queue.
     */
    private RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.getContext());

    public RegionLoader(Handler handler) {
        // Uses the system property when it is set, otherwise the built-in default. The empty
        // initializer on the field is always replaced here.
        this.dataUrl = System.getProperty("taldero.cityXmlUrl", "http://www.tradehub.example/data/city_region_data.xml");
        this.handler = handler;
    }

    public void loadCities() {
        // The listener is a raw Response.Listener, so the response arrives as Object and is cast
        // to XmlPullParser.
        XmlRequest xmlRequest = new XmlRequest(dataUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                XmlPullParser xmlPullParser = (XmlPullParser) response;
                parseCities(xmlPullParser);
            }
            // parse city data
            public void parseCities(XmlPullParser xmlPullParser) {
                cityNames = new ArrayList<>();
                try {
                    int eventCode = xmlPullParser.getEventType();
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                        if (eventCode == XmlPullParser.START_TAG && xmlPullParser.getName().equals("city")) {
                            // Attributes are read by position: index 0 is the name and index 1 a
                            // flag, and only entries whose flag equals "true" are listed. For
                            // example, a city with attributes (name, "true") adds its name, while
                            // one with (name, "false") is skipped.
                            String isCity = xmlPullParser.getAttributeValue(1);
                            if (isCity.equals("true")) {
                                cityNames.add(xmlPullParser.getAttributeValue(0));
                            }
                        }
                        eventCode = xmlPullParser.next();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    // The handler receives the same list object that cityNames now refers to.
                    msg.obj = cityNames;
                    handler.sendMessage(msg);

                } catch (XmlPullParserException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(0);
            }
        });

        requestQueue.add(xmlRequest);
    }
    public void loadRegions(final String cityName) {
        XmlRequest xmlRequest = new XmlRequest(dataUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                XmlPullParser xmlPullParser = (XmlPullParser) response;
                parseRegions(xmlPullParser);
            }
            // parse region data
            public void parseRegions(XmlPullParser xmlPullParser) {
                regionNames = new ArrayList<>();
                try {
                    int eventCode = xmlPullParser.getEventType();
                    boolean find = false;
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                        if (eventCode == XmlPullParser.START_TAG) {
                            // if find the correct city
                            if (xmlPullParser.getName().equals("city")) {
                                // A city matches only when its first attribute equals cityName and
                                // its second is "true". After a match, the next city start tag
                                // that does not match ends the scan. So regions come only from
                                // elements between the matching city and the following city.
                                if (xmlPullParser.getAttributeValue(0).equals(cityName) && xmlPullParser.getAttributeValue(1).equals("true")) {
                                    find = true;
                                } else if (find) {
                                    // Leaves the whole while loop, so control goes straight to
                                    // sending the success message.
                                    break;
                                }
                            }
                            // extract regions
                            if (find && xmlPullParser.getName().equals("region")) {
                                // nextText reads the region's text and moves to its end tag.
                                // Regions before the matching city are skipped because find is
                                // still false.
                                regionNames.add(xmlPullParser.nextText());
                            }
                        }
                        eventCode = xmlPullParser.next();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = regionNames;
                    // If no city matched, this still sends what 1, with an empty list.
                    handler.sendMessage(msg);

                } catch (XmlPullParserException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                } catch (IOException e) {
                    handler.sendEmptyMessage(0);
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures send the same what 0 as parse failures, so the handler cannot
                // tell them apart.
                handler.sendEmptyMessage(0);
            }
        });

        requestQueue.add(xmlRequest);
    }
}
