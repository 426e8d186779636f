/*
 * Turns JSON field descriptions into Field objects that hold a title and a map of selection
 * options. Each newField overload uses a different Field constructor: title with options, title
 * only, or empty. convertInObj reads the options from the map's "selection" array.
 */
package be.alvato.addons.sales;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillFields {

    /*
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
        PRIVATE
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
     */
    private String TITLE = "string";
    /**
     * Key of the array of [value, label] pairs that convertInObj reads.
     */
    private String SELECTION = "selection";


    /*
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
        PROTECTED
    --------------------------------------------------------------------------------------------------------
    --------------------------------------------------------------------------------------------------------
     */

      protected Field newField(JSONObject jMap) throws JSONException {
            // Throws JSONException when either the "string" key or the "selection" array is
            // absent.
            return new Field(jMap.getString(TITLE), convertInObj(jMap));
        }

        protected Field newFieldTitle(JSONObject jMap) throws JSONException {
            return new Field(jMap.getString(TITLE));
        }

        protected Field newFieldTitle(String value) throws JSONException {
            return new Field(value);
        }


        protected Field newField() throws JSONException{
        return new Field();
    }


    /*=== PROTECTED ===*/

    protected HashMap<String,String> convertInObj(JSONObject jMap) throws JSONException {
        // Each element must itself be an array whose first item becomes the key and whose second
        // item becomes the value; [["a","A"],["b","B"]] gives {a=A, b=B}.
        JSONArray jMapArray = jMap.getJSONArray(SELECTION);
        HashMap<String,String> map = new HashMap<String,String>();
        for (int i=0; i<jMapArray.length();i++){
            JSONArray jObj = jMapArray.getJSONArray(i);
            // A repeated key overwrites the earlier label, so the last pair wins.
            map.put(jObj.get(0).toString(), jObj.get(1).toString());
        }
         return map;
        }


    /*=== CLASS ===*/

    public class Field{

        private String Title;
        /**
         * Stays null for Fields built from a title alone.
         */
        private HashMap<String,String> selection;

        private Field(String title, HashMap<String,String> selection){
            Title = title;
            this.selection = selection;
        }

        private Field(String title){
            this.Title = title;
        }

        private Field(){
            Title = "";
            selection = new HashMap<String, String>();
        }

        public String getTitle(){
            return Title;
        }

        /**
         * Returns the stored map itself, so changes made by callers show in this Field.
         */
        public HashMap<String,String> getSelection(){
            return this.selection;
        }

    }

}
