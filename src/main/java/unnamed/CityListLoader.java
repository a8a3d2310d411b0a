/*
 * Walks the xml resource once with a pull parser and collects the name attribute of every City
 * start tag. A parse error is printed and ends the walk early, returning the names read so far.
 * The parser is closed in every case.
 */
package unnamed;

import android.content.res.XmlResourceParser;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the city names of an xml resource (<City name="..."/> elements) in document order.
 */
public class CityListLoader {
    private int resourceId;
    private View view;

    public CityListLoader(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    public List<String> getCityList() {
        List<String> cityList = new ArrayList<String>();
        XmlResourceParser xmlResourceParser = view.getResources().getXml(resourceId);
        try {
            while (xmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xmlResourceParser.getEventType() == XmlResourceParser.START_TAG
                        && xmlResourceParser.getName().equals("City")) {
                    // A City tag without a name attribute adds null to the list.
                    cityList.add(xmlResourceParser.getAttributeValue(null, "name"));
                }
                xmlResourceParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xmlResourceParser.close();
        }
        return cityList;
    }
}
