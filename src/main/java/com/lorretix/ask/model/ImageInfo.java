/*
 * Builds an image record from a JSON object that may carry two strings under the keys big and
 * small; parse copies whichever keys are present and leaves any missing one as null.
 */
package com.lorretix.ask.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo extends Base{
    private static final long serialVersionUID = 1L;
    public static final String BIG = "big";
    public static final String SMALL = "small";


    public String big;
    public String small;
    
    public static ImageInfo parse(JSONObject obj) throws JSONException {
        ImageInfo imageInfo = new ImageInfo();
        if(obj.has(BIG)) {
            imageInfo.big = obj.getString(BIG);
        }
        if(obj.has(SMALL)) {
            imageInfo.small = obj.getString(SMALL);
        }
        return imageInfo;
    }
}
