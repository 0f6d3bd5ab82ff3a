/*
 * Static helpers for an Android client. They format Unix-second timestamps, copy org.json trees
 * into plain Maps and Lists, fill TextViews from response maps with fallbacks for missing or null
 * entries, and hand-assemble JSON text from maps and lists. The class holds no fields, so each
 * method stands alone except for shared helpers: parseJSONObject, parseValue and parseJSONArray
 * recurse into one another, and several builders pass values through doubleTrans2 so whole numbers
 * print without a trailing ".0". The builders either write a comma after every entry but the last
 * in the map's iteration order, or write one after each entry and then delete the final one. The
 * rest sets the status bar color, builds a storage path, checks a phone number pattern, tests the
 * network and offers a dialog that leads to network settings.
 */
package com.dorvodex.llonline.android.configure;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.OnlineTEnjoy;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    /**
     * Acts on Lollipop and newer only; on earlier versions the window is left untouched.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added first because setStatusBarColor has no effect
     * without it. With i equal to 1 the translucent flag is cleared so the bar shows the app
     * color. Any other i also sets the color but adds FLAG_TRANSLUCENT_STATUS, which lets content
     * draw beneath the status bar. Any exception, such as a missing color resource, is printed and
     * swallowed.
     */
    public static void setFoot(Window window, int i, Resources res) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (i == 1) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(res.getColor(R.color.app_color));
                } else {
                    window.setStatusBarColor(res.getColor(R.color.app_color));
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a Unix time in seconds, given as text, into "yyyy-MM-dd HH:mm:ss" in the device's
     * default time zone. Nothing is caught here: null input throws NullPointerException, and text
     * that is not a whole number throws NumberFormatException to the caller.
     */
    public static String getStrTime(String cc_time) {
        // Going through BigDecimal lets exponent forms parse: "1.29177822E9" becomes "1291778220",
        // which Long.valueOf accepts. A fractional value keeps its scale, so "1291778220.0" stays
        // as it is and Long.valueOf rejects it.
        BigDecimal bd = new BigDecimal(cc_time);
        cc_time = bd.toPlainString();
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        // Seconds are scaled to the milliseconds Date expects, and the long literal keeps the
        // product in long arithmetic.
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }

    /**
     * Same conversion as getStrTime, with minutes as the smallest unit shown and the same
     * exceptions on bad input.
     */
    public static String getStrTime3(String cc_time) {
        BigDecimal bd = new BigDecimal(cc_time);
        cc_time = bd.toPlainString();
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;
    }




    /**
     * Date-only variant that never throws. On any failure it prints the stack trace and returns
     * the input text in place of a date.
     */
    public static String getStrTime2(String cc_time) {
        String re_StrTime = "";
        try {
            BigDecimal bd = new BigDecimal(cc_time);
            cc_time = bd.toPlainString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 例如：cc_time=1291778220
            long lcc_time = Long.valueOf(cc_time);
            re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        } catch (Exception e) {
            e.printStackTrace();
            // cc_time already holds the BigDecimal plain form when that parse succeeded and only
            // Long.valueOf failed, so "1.2917782205E9" comes back as "1291778220.5". A null input
            // fails in the BigDecimal constructor and comes back as null.
            re_StrTime = cc_time;
        }


        return re_StrTime;
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context ctx) {
        // "0.0.0" is returned only when the package lookup fails; otherwise the versionName from
        // the package info is passed through as it is.
        String version = "0.0.0";
        try {
            PackageManager manager = ctx.getPackageManager();
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Recursively copies a JSONObject into a HashMap, so key order from the JSON is not kept. A
     * null argument yields null rather than an empty map. Nested objects and arrays become Maps
     * and Lists through parseValue. A JSON null, a Long or a Double is still stored, but as a null
     * value under its key: {"n":1.5} gives a map with n mapped to null.
     */
    public static Map<String, Object> parseJSONObject(final JSONObject jsonObject) throws JSONException {
        Map<String, Object> valueObject = null;
        if (jsonObject != null) {
            valueObject = new HashMap<String, Object>();
            final Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext()) {
                final String keyStr = keyIter.next();
                // opt returns null only for an absent key, and every key here comes from keys().
                // So this check does not filter out JSON nulls, which arrive as JSONObject.NULL.
                final Object itemObject = jsonObject.opt(keyStr);
                if (itemObject != null) {
                    valueObject.put(keyStr, parseValue(itemObject));
                }
            }
        }
        return valueObject;

    }

    /**
     * Dispatches one JSON value. Arrays and objects recurse, and String, Boolean and Integer pass
     * through unchanged. Any other type yields null, including Long, Double and JSONObject.NULL,
     * so 10000000000 or 2.5 are lost as values while 42 survives.
     */
    public static Object parseValue(final Object inputObject) throws JSONException {
        Object outputObject = null;
        if (inputObject != null) {
            if (inputObject instanceof JSONArray) {
                outputObject = parseJSONArray((JSONArray) inputObject);
            } else if (inputObject instanceof JSONObject) {
                outputObject = parseJSONObject((JSONObject) inputObject);
            } else if (inputObject instanceof String || inputObject instanceof Boolean || inputObject instanceof Integer) {
                outputObject = inputObject;
            }
        }
        return outputObject;
    }

    /**
     * Copies a JSONArray into an ArrayList in index order; a null argument gives null. Elements of
     * a type that is not kept stay in the list as null entries, so positions line up with the
     * source array.
     */
    public static List<Object> parseJSONArray(final JSONArray jsonArray) throws JSONException {
        List<Object> valueList = null;
        if (jsonArray != null) {
            valueList = new ArrayList<Object>();
            for (int i = 0; i < jsonArray.length(); i++) {
                final Object itemObject = jsonArray.get(i);
                // get never hands back a Java null for a parsed array, because JSON nulls are held
                // as JSONObject.NULL. Such elements still reach parseValue and become null
                // entries.
                if (itemObject != null) {
                    valueList.add(parseValue(itemObject));
                }
            }
        }
        return valueList;
    }


    /**
     * Prints a whole-valued double without its fraction: 5.0 gives "5", while 5.25 gives "5.25".
     * Math.round caps at the long range, so 1e20 fails the equality and prints as "1.0E20". NaN
     * also fails it and prints "NaN".
     */
    public static String doubleTrans2(double num) {
        if (Math.round(num) - num == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }

    /**
     * Float overload. Math.round(float) returns an int, so whole floats beyond the int range fail
     * the test: 3.0E9f prints as "3.0E9", while 2.0f prints "2".
     */
    public static String doubleTrans2(float num) {
        if (Math.round(num) - num == 0) {
            return String.valueOf((long) num);
        }
        return String.valueOf(num);
    }


    /**
     * Each "&nbsp;" becomes three tabs. A missing key and a null value both clear the text.
     */
    public static void setTextNotNull(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                // toString is applied to any value type without a doubleTrans2 pass, so a Double
                // 3.0 shows as "3.0". Only the literal entity text is replaced; other HTML stays
                // as written.
                tv.setText(map.get(key).toString().replace("&nbsp;", "\t\t\t"));
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * A form field's options: a List as sent, or a string such as ["A","B"] read into one by Gson.
     */
    public static List<String> optionList(Object options) {
        // Any other argument, null included, is returned through an unchecked cast. A List of
        // non-strings therefore fails only later, where an element is used as a String. Gson reads
        // JSON numbers inside the string as Double.
        return (List<String>) (options instanceof String ? new Gson().fromJson((String) options, List.class) : options);
    }

    /**
     * Same missing-or-null rule as setTextNotNull, but the text is returned and "&nbsp;" is left
     * as it is. "" stands for both cases, so the result cannot tell an absent key from an empty
     * value.
     */
    public static String notNull(Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                return map.get(key).toString();
            } else {
                return "";
            }
        } else {
            return "";
        }

    }


    /**
     * The value is rendered as HTML, and "&nbsp;" is not replaced here.
     */
    public static void setTextNotNullHtml(TextView tv, Map map, String key, Html.ImageGetter imgGetter) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                // imgGetter resolves <img> sources. No tag handler is passed, so tags that Html
                // does not know are ignored.
                tv.setText(Html.fromHtml(map.get(key).toString(), imgGetter, null));
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * EditText variant. The text follows the same rules, and then enabled is applied in every
     * case, so a missing key still sets the field's enabled state.
     */
    public static void setTextNotNull(EditText tv, Map map, String key, boolean enabled) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                tv.setText(map.get(key).toString().replace("&nbsp;", "\t\t\t"));
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
        tv.setEnabled(enabled);
    }


    /**
     * A missing or null value hides the whole layout instead of blanking the text. A present value
     * sets the text but leaves the layout's visibility as it was, so a layout hidden earlier stays
     * hidden.
     */
    public static void setTextNotNull(TextView tv, Map map, String key, LinearLayout layout) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                tv.setText(map.get(key).toString().replace("&nbsp;", "\t\t\t"));
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The value must be a List with at least one element: an empty list throws
     * IndexOutOfBoundsException and any other type throws ClassCastException. With two or more
     * elements only the first two are shown, joined by "vs" with no spaces, so ["A","B","C"] shows
     * "AvsB".
     */
    public static void setTextNotNullL(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                List l = (List) map.get(key);
                if (l.size() > 1) {
                    tv.setText(l.get(0).toString().replace("&nbsp;", "\t\t\t") + "vs" + l.get(1).toString().replace("&nbsp;", "\t\t\t"));
                } else {
                    tv.setText(l.get(0).toString().replace("&nbsp;", "\t\t\t"));
                }

            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * Hides the view when the value is missing, null or empty text, rather than showing "". It
     * never makes the view visible, so restoring visibility on a reused view is left to the
     * caller.
     */
    public static void setTextNotNullG(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                if (map.get(key).toString().length() > 0) {
                    tv.setText(map.get(key).toString().replace("&nbsp;", "\t\t\t"));
                } else {
                    tv.setVisibility(View.GONE);
                }
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            tv.setVisibility(View.GONE);
        }
    }


    /**
     * Writes only the exam_group and exam_answer entries as JSON object text and skips every other
     * key. exam_group's value is quoted. exam_answer's value must be a List<String> and goes
     * through getListtoString, with elements unquoted. Example: exam_group 2 and exam_answer [A,
     * B] give {"exam_group":"2","exam_answer":[A,B]}, in the map's iteration order.
     */
    public static String getSubMaptoString(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        for (Object key : map.keySet()) {
            if (key.equals("exam_group")) {
                sb.append("\"" + key + "\":\"").append(map.get(key)).append("\",");

            }
            if (key.equals("exam_answer")) {
                sb.append("\"" + key + "\":");
                List<String> l = (List<String>) map.get(key);
                sb.append(getListtoString(l)).append(",");
            }
        }
        try {
            // Removes the comma left after the last entry. If neither key is present there is no
            // comma: lastIndexOf returns -1, deleteCharAt throws, and the catch leaves "{", so the
            // result is "{}".
            sb.deleteCharAt(sb.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Joins elements unquoted inside brackets. The closing bracket is added before the delete, and
     * the last comma is still the one after the final element, so [A, B] builds "[A,B,]" and
     * returns "[A,B]".
     */
    public static String getListtoString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String value : list) {
            sb.append(value).append(",");
        }
        sb.append("]");
        try {
            // An empty list has no comma; the exception from deleteCharAt(-1) is caught and "[]"
            // is returned.
            sb.deleteCharAt(sb.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Like getListtoString, but each element is wrapped in double quotes: [a, b] gives ["a","b"].
     * Quotes inside an element are written unchanged.
     */
    public static String getListtoString2(List<String> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (String value : list) {
            sb.append("\"").append(value).append("\",");
        }
        sb.append("]");
        try {
            sb.deleteCharAt(sb.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds a comma-separated run of {"id":…,"answer":[…]} objects with no outer brackets, one
     * for each key whose value is a non-empty Map. A value that is not a Map lets a
     * ClassCastException escape. Answer values are written unquoted in the inner map's iteration
     * order: key 7 holding {0=A, 1=B} gives {"id":"7","answer":[A,B]}. If every inner map is
     * empty, no comma is found at the end and "" comes back.
     */
    public static String getItem1MaptoString(Map map) {
        StringBuilder sb = new StringBuilder();
        for (Object key : map.keySet()) {
            Map mp = (Map) map.get(key);
            if (mp.size() > 0) {
                sb.append("{\"id\":\"").append(key).append("\",\"answer\":[");
                for (Object k : mp.keySet()) {
                    sb.append(mp.get(k)).append(",");
                }
                try {
                    // A comma after the last answer is always there to remove, since the inner map
                    // has at least one entry.
                    sb.deleteCharAt(sb.lastIndexOf(","));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sb.append("]},");
            }
        }
        try {
            sb.deleteCharAt(sb.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Each key is a list position written as text: key "2" reads listX.get(2), whose getId
     * supplies the id, and the map's value becomes the single quoted answer. A key that is not an
     * integer throws NumberFormatException, and one beyond the list throws
     * IndexOutOfBoundsException; neither is caught. An empty map gives "".
     */
    public static String getItem2MaptoString(Map map, List<OnlineTEnjoy> listX) {
        StringBuilder sb = new StringBuilder();
        for (Object key : map.keySet()) {
            OnlineTEnjoy onlineTEnjoy = listX.get(Integer.valueOf(key.toString()));
            sb.append("{\"id\":\"").append(onlineTEnjoy.getId()).append("\",\"answer\":[\"").append(map.get(key)).append("\"]},");

        }
        try {
            sb.deleteCharAt(sb.lastIndexOf(","));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Builds JSON object text from every entry. Values of enroll_form and form are written raw, so
     * they must already be JSON text; all other values are quoted. Values that parse as numbers
     * are normalized through doubleTrans2, so "5.0" becomes 5 and "1e3" becomes 1000. Text that is
     * not a number is copied as it is.
     */
    public static String getMaptoString(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        for (Object key : map.keySet()) {
            if (key.equals("enroll_form") || key.equals("form")) {
                sb.append("\"").append(key).append("\":");
                try {
                    // i counts entries in iteration order. A comma is written after every entry
                    // but the last, so no trailing comma needs removing afterwards.
                    if (i == map.keySet().size() - 1)
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                    else
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append(map.get(key));
                    else
                        sb.append(map.get(key)).append(",");
                } catch (Exception e) {
                    // Any other failure writes nothing for the value, for example a null value
                    // making toString throw NullPointerException.
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append("");
                    else
                        sb.append("").append(",");
                }
            } else {
                sb.append("\"").append(key).append("\":\"");
                try {
                    // invite_code skips numeric normalization so its text survives exactly: "007"
                    // stays "007", where doubleTrans2 would give "7".
                    if (key.equals("invite_code")) {
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key)).append("\"");
                        else
                            sb.append(map.get(key)).append("\"").append(",");
                    } else {
                        if (i == map.keySet().size() - 1)
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"");
                        else
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"").append(",");
                    }
                } catch (NumberFormatException e) {
                    // Non-numeric text such as "abc" lands here and is copied inside the quotes
                    // already opened.
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append(map.get(key)).append("\"");
                    else
                        sb.append(map.get(key)).append("\"").append(",");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append("").append("\"");
                    else
                        sb.append("").append("\"").append(",");
                }
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Same scheme as getMaptoString, but with a different set of raw keys and no key exempt from
     * numeric normalization. A quoted value "007" is therefore written as "7".
     */
    public static String getMaptoString3(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        for (Object key : map.keySet()) {
            if (key.equals("org_info") || key.equals("attachments") || key.equals("tender_attachments") || key.equals("tender_attachment") || key.equals("tbl_region_id")) {
                sb.append("\"").append(key).append("\":");
                try {
                    if (i == map.keySet().size() - 1)
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                    else
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append(map.get(key));
                    else
                        sb.append(map.get(key)).append(",");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append("");
                    else
                        sb.append("").append(",");
                }
            } else {
                sb.append("\"").append(key).append("\":\"");
                try {

                    if (i == map.keySet().size() - 1)
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"");
                    else
                        sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"").append(",");

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append(map.get(key)).append("\"");
                    else
                        sb.append(map.get(key)).append("\"").append(",");
                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == map.keySet().size() - 1)
                        sb.append("").append("\"");
                    else
                        sb.append("").append("\"").append(",");
                }
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Writes every value raw, with no quotes added. Numbers are normalized by doubleTrans2 and any
     * other text is copied as it is, so string values must already carry their own quotes or be
     * JSON arrays or objects. Example: a=2.0 and b holding the text [1,2] give {"a":2,"b":[1,2]}.
     */
    public static String getMaptoString4(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        for (Object key : map.keySet()) {
            sb.append("\"").append(key).append("\":");
            try {
                if (i == map.keySet().size() - 1)
                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                else
                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (i == map.keySet().size() - 1)
                    sb.append(map.get(key));
                else
                    sb.append(map.get(key)).append(",");
            } catch (Exception e) {
                e.printStackTrace();
                if (i == map.keySet().size() - 1)
                    sb.append("");
                else
                    sb.append("").append(",");
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Only type, basic_info and attachments are given values. type's text is quoted, and the other
     * two are written raw from toString. Example: type=x and basic_info holding the text {"a":1}
     * give {"type":"x","basic_info":{"a":1}} when those are the only keys.
     */
    public static String getMaptoString2(Map map) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int i = 0;
        for (Object key : map.keySet()) {
            sb.append("\"").append(key).append("\":");
            try {
                switch (key.toString()) {
                    case "type":
                        if (i == map.keySet().size() - 1)
                            sb.append("\"").append(map.get(key).toString()).append("\"");
                        else
                            sb.append("\"").append(map.get(key).toString()).append("\"").append(",");
                        break;
                    case "basic_info":
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key).toString());
                        else
                            sb.append(map.get(key).toString()).append(",");
                        break;
                    case "attachments":
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key).toString());
                        else
                            sb.append(map.get(key).toString()).append(",");
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (i == map.keySet().size() - 1)
                    sb.append(map.get(key)).append("\"");
                else
                    sb.append(map.get(key)).append("\"").append(",");
            } catch (Exception e) {
                e.printStackTrace();
                if (i == map.keySet().size() - 1)
                    sb.append("\"");
                else
                    sb.append("").append("\"").append(",");
            }
            i++;
        }
        sb.append("}");
        return sb.toString();
    }


    /**
     * Writes a JSON array with one object per map, with commas between objects but not after the
     * last. In a map whose type is "table", columns, value, unique_columns and required_columns
     * are written raw, as ready JSON text. Every other value is quoted, with numbers normalized by
     * doubleTrans2. An empty list gives "[]".
     */
    public static String getListMap(List<Map> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int num = 0;
        for (Map<String, Object> map : list) {
            sb.append("{");
            int i = 0;
            for (String key : map.keySet()) {

                // && binds tighter than ||, so each line is one complete test of key name plus
                // table type. Once a key matches one of these names, the type check runs outside
                // any try, so a type key holding null throws NullPointerException out of the
                // method.
                if (key.equals("columns") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("value") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("unique_columns") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("required_columns") && map.containsKey("type") && map.get("type").equals("table")

                        ) {
                    sb.append("\"").append(key).append("\":");
                    try {
                        if (i == map.keySet().size() - 1)
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                        else
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key));
                        else
                            sb.append(map.get(key)).append(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append("");
                        else
                            sb.append("").append(",");
                    }
                } else {
                    // Quoted branch: a numeric value such as 3.0 becomes "3", and text is copied
                    // inside the quotes.
                    sb.append("\"").append(key).append("\":\"");
                    try {
                        if (i == map.keySet().size() - 1)
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"");
                        else
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"").append(",");

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key)).append("\"");
                        else
                            sb.append(map.get(key)).append("\"").append(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append("").append("\"");
                        else
                            sb.append("").append("\"").append(",");
                    }
                }


                i++;
            }
            if (num == list.size() - 1)
                sb.append("}");
            else
                sb.append("},");
            num++;
        }
        sb.append("]");


        return sb.toString();
    }

    /**
     * Like getListMap, but select-type options are written raw too. Table unique_columns and
     * required_columns get their own handling below, so short values still come out bracketed.
     */
    public static String getListMap1(List<Map> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int num = 0;
        for (Map<String, Object> map : list) {
            sb.append("{");
            int i = 0;
            for (String key : map.keySet()) {

                if (key.equals("columns") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("value") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("options") && map.containsKey("type") && map.get("type").equals("select")
                        ) {

                    sb.append("\"").append(key).append("\":");
                    try {
                        if (i == map.keySet().size() - 1)
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                        else
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key));
                        else
                            sb.append(map.get(key)).append(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append("");
                        else
                            sb.append("").append(",");
                    }
                } else if (key.equals("unique_columns") && map.containsKey("type") && map.get("type").equals("table")
                        || key.equals("required_columns") && map.containsKey("type") && map.get("type").equals("table")) {

                    try {

                        // A value whose text is longer than two characters, such as "[1,2]", is
                        // written raw as in the first branch. An empty "[]" or anything shorter is
                        // wrapped in brackets below.
                        if (map.get(key).toString().length() > 2) {
                            // unique_columns required_columns
                            sb.append("\"").append(key).append("\":");
                            try {
                                if (i == map.keySet().size() - 1)
                                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                                else
                                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                if (i == map.keySet().size() - 1)
                                    sb.append(map.get(key));
                                else
                                    sb.append(map.get(key)).append(",");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (i == map.keySet().size() - 1)
                                    sb.append("");
                                else
                                    sb.append("").append(",");
                            }
                        } else {
                            // Short values are wrapped in brackets: a number is normalized inside
                            // them and other text is quoted, so "[]" yields ["[]"].
                            sb.append("\"").append(key).append("\":[");
                            try {
                                if (i == map.keySet().size() - 1)
                                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                                else
                                    sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                if (i == map.keySet().size() - 1)
                                    sb.append("\"").append(map.get(key)).append("\"");
                                else
                                    sb.append("\"").append(map.get(key)).append("\"").append(",");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            sb.append("]").append(",");
                        }
                    } catch (Exception e) {
                        // Reached when length() fails, for example on a null value. The inner
                        // attempt fails again on toString and writes nothing, so the key comes out
                        // as an empty array, "key":[].
                        sb.append("\"").append(key).append("\":[");
                        try {
                            if (i == map.keySet().size() - 1)
                                sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()));
                            else
                                sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append(",");
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                            if (i == map.keySet().size() - 1)
                                sb.append("\"").append(map.get(key)).append("\"");
                            else
                                sb.append("\"").append(map.get(key)).append("\"").append(",");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        sb.append("]").append(",");
                    }


                } else {

                    // Default branch: quoted, with numeric normalization as in getListMap.
                    sb.append("\"").append(key).append("\":\"");
                    try {
                        if (i == map.keySet().size() - 1)
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"");
                        else
                            sb.append(doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue())).append("\"").append(",");

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append(map.get(key)).append("\"");
                        else
                            sb.append(map.get(key)).append("\"").append(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (i == map.keySet().size() - 1)
                            sb.append("").append("\"");
                        else
                            sb.append("").append("\"").append(",");
                    }
                }


                i++;
            }
            if (num == list.size() - 1)
                sb.append("}");
            else
                sb.append("},");
            num++;
        }
        sb.append("]");


        return sb.toString();
    }

    /**
     * Writes a list of rows as a JSON array of arrays, with every cell quoted through its string
     * form: [[1, 2], [x]] gives [["1","2"],["x"]]. A null cell becomes "null" in quotes, and an
     * empty row gives [].
     */
    public static String getListList(List<List> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int num = 0;
        for (List row : list) {
            sb.append("[");
            int i = 0;
            for (Object item : row) {
                if (i == row.size() - 1)
                    sb.append("\"").append(item).append("\"");
                else
                    sb.append("\"").append(item).append("\"").append(",");

                i++;
            }
            if (num == list.size() - 1)
                sb.append("]");
            else
                sb.append("],");
            num++;
        }
        sb.append("]");
        return sb.toString();
    }


    /**
     * Integers are joined unquoted: [3, 5] gives [3,5]. A null element prints as null, and an
     * empty list gives [].
     */
    public static String getList(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int num = 0;
        for (Integer column : list) {
            if (num == list.size() - 1)

                sb.append(column);
            else
                sb.append(column).append(",");
            num++;
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Each element is wrapped in quotes: [a, b] gives ["a","b"]. An empty list gives [].
     */
    public static String getList2(List<String> list) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int num = 0;
        for (String column : list) {
            if (num == list.size() - 1)

                sb.append("\"").append(column).append("\"");
            else
                sb.append("\"").append(column).append("\"").append(",");
            num++;
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Like setTextNotNull, but the text also starts with three tabs, the same run each "&nbsp;"
     * turns into.
     */
    public static void setTextNotNullNbsp(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                tv.setText("\t\t\t" + map.get(key).toString().replace("&nbsp;", "\t\t\t"));
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * The value must be a Boolean: the first label is shown for true and the second for false. Any
     * other non-null type throws ClassCastException from the cast.
     */
    public static void setTextNotNullFlag(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                if ((boolean) map.get(key))
                    tv.setText("是");
                else
                    tv.setText("否");
            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * The value is read as a number, so 1, 1.0 and "1" all pick the first label and 2 picks the
     * second; any other number gives the third. Text that is not a number throws
     * NumberFormatException, which is not caught here.
     */
    public static void setTextNotNullSex(TextView tv, Map map, String key) {
        if (map.containsKey(key)) {
            if (map.get(key) != null) {
                if (doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()).equals("1"))
                    tv.setText("男");
                else if (doubleTrans2(Double.valueOf(map.get(key).toString()).doubleValue()).equals("2"))
                    tv.setText("女");
                else
                    tv.setText("未知");

            } else {
                tv.setText("");
            }
        } else {
            tv.setText("");
        }
    }

    /**
     * String form of the mapping in setTextNotNullSex: "2.0" gives the second label, while null,
     * empty text or an unknown number give the fallback label. Non-numeric text such as "x" throws
     * NumberFormatException.
     */
    public static String changeGander(String gander) {
        if (gander != null && !gander.equals("")) {
            if (doubleTrans2(Double.valueOf(gander).doubleValue()).equals("1"))
                return "男";
            else if (doubleTrans2(Double.valueOf(gander).doubleValue()).equals("2"))
                return "女";
            else
                return "未知";
        } else
            return "未知";


    }


    /**
     * Returns a folder path under external storage when it is mounted, otherwise under the cache
     * directory that AppManager.getInstances() reports. The same folder name is appended in both
     * cases. Only the path is built; the folder is not created here.
     */
    public static String getSDPath() {
        String path;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
            path = sdDir.toString() + "/Llonline";
        } else {
            String _dir = AppManager.getInstances().getCacheDir().getAbsolutePath();
            // The fallback is logged at error level, so the switch to the cache location shows up
            // in logcat.
            Log.e("SDCARD", "sdcard不存在,改安装目录：" + _dir);
            path = _dir + "/Llonline";
        }
        return path;
    }

    /**
     * 手机号验证
     *
     * @param mobiles
     */
    public static boolean isMobileNO(String mobiles) {
        // Each alternative is a fixed prefix plus digits, eleven in total: 13 plus nine digits, or
        // 14, 15, 17 or 18 plus one allowed third digit and eight more. matches() needs the whole
        // string to fit, so "13812345678" passes while "+8613812345678" or a number with spaces
        // fails.
        String telRegex = "13\\d{9}|14[57]\\d{8}|15[012356789]\\d{8}|18[01256789]\\d{8}|17[0678]\\d{8}";

        // Null or empty input returns false before the regex runs.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }


    /**
     * Stores value only when it has a non-space character. Null, "" and "   " are skipped and
     * leave any existing entry unchanged. Only spaces are stripped for the test, so a value made
     * only of a tab is still stored, and a stored value keeps its spaces. A null map is ignored.
     */
    public static void putMap(Map map, String key, String value) {
        if (map != null) {
            if (value != null && !value.replace(" ", "").equals(""))
                map.put(key, value);
        }
    }

    /**
     * Renumbers m in place and returns the same map object. An entry still present at position
     * removed would be overwritten by the one above it.
     */
    public static Map changeMap(Map<Object, View> m, String prefix, int removed) {
        //把m键值变化，并且排序
        //1.取出m的key集合
        List<Integer> list = new LinkedList<Integer>();
        // Every key must be text with a comma followed by an integer; "row,3" yields 3, and any
        // other form makes split or Integer.valueOf throw. The numbers are gathered first, so the
        // map is not changed while its entry set is being iterated.
        Iterator<Map.Entry<Object, View>> iterators = m.entrySet().iterator();
        while (iterators.hasNext()) {
            Map.Entry<Object, View> entry = iterators.next();
            list.add(Integer.valueOf(entry.getKey().toString().split(",")[1]));
        }
        //排序
        Collections.sort(list);
        // The list is sorted ascending so lower numbers move first. Removing 1 from keys 0, 2 and
        // 3 moves 2 to 1 and then 3 to 2; moving 3 first would overwrite the entry at 2.
        for (int q = 0; q < list.size(); q++) {
            // Only entries numbered above removed are renumbered, each down by one, closing the gap
            // at removed. Entries at or below it keep their keys. Keys are rebuilt as prefix plus
            // the number, so prefix must be the exact text before the number, comma included.
            if (list.get(q) > removed) {
                m.put(prefix + (list.get(q) - 1), m.get(prefix + String.valueOf(list.get(q))));
                m.remove(prefix + String.valueOf(list.get(q)));
            }
        }

        return m;
    }

    /*
     * 判断网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context and a missing active network both give false. isAvailable is reported,
        // not a connected state. getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 设置网络
     */
    public static void showSetNetworkUI(final Context context) {
        // context must be able to host a dialog, in practice an Activity. The intents are also
        // started on it without FLAG_ACTIVITY_NEW_TASK, which a non-Activity context would
        // require.
        new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Newer versions open the Wi-Fi settings screen through a public action.
                        // Older ones name the settings app's wireless screen as an explicit
                        // component.
                        Intent intent = null;
                        // 判断手机系统的版本 即API大于10 就是3.0或以上版本
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                        } else {
                            intent = new Intent();
                            ComponentName component = new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(component);
                            intent.setAction(Intent.ACTION_VIEW);
                        }
                        // If no activity handles the intent, startActivity throws
                        // ActivityNotFoundException, which is not caught here.
                        context.startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; no settings screen is opened.
                dialog.dismiss();
            }
        }).show();
    }
}
