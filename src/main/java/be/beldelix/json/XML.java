/*
 * Converts an XML string into a JSONObject with a pull parser. toJSONObject skips to the first
 * start tag and puts the recursive element result under that tag's name. element reads attributes
 * first, then child elements and text up to its own end tag. value types the results.
 */
package be.beldelix.json;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * XML text as JSON: an element is an object of its attributes and child elements, repeated children of a
 * name become an array, text goes under "content", and an empty element is "".
 */
public class XML {

    public static JSONObject toJSONObject(String xml) throws JSONException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            // Anything before the root element is skipped, and a document with no element at all
            // returns an empty object.
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return root;
            }
            root.put(parser.getName(), element(parser));
            return root;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            // Parser errors of any type are rethrown as JSONException, so callers handle one
            // checked exception.
            throw new JSONException("Not XML: " + e.getMessage());
        }
    }

    private static Object element(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), value(parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        // Each recursive call consumes events up to and including its own END_TAG, so this loop
        // stops only at the current element's matching end tag.
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object child = element(parser);
                Object existing = object.opt(name);
                // Example: for <a><b>1</b><b>2</b></a>, the first b is stored as {"content":1},
                // and the second b turns the entry into an array holding both children.
                if (existing == null) object.put(name, child);
                else if (existing instanceof JSONArray) ((JSONArray) existing).put(child);
                else object.put(name, new JSONArray().put(existing).put(child));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (text.toString().trim().length() > 0) object.put("content", value(text.toString().trim()));
        // Attribute values and text both pass through value, so an attribute "true" becomes a
        // boolean.
        return object.length() == 0 ? "" : object;
    }

    /** A number or boolean as such, other text as a string. */
    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        // At most nine digits keeps every match within int range, so "1234567890" stays a string.
        if (text.matches("-?\\d{1,9}")) return Integer.valueOf(text);
        return text;
    }
}
