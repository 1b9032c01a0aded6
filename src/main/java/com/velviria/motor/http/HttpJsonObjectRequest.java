/*
 * Volley request that sends an optional JSON body and parses the response body as one JSON object.
 * Every request gets headers built when it is sent: stored token, language, app version, platform,
 * a root check result, and the last known location with a freshness flag. The shorter constructor
 * picks GET without a body and POST with one. The location lookup and the root check, which starts
 * up to two shell processes, run again on each getHeaders call.
 */
package com.velviria.motor.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.velviria.motor.R;
import com.velviria.motor.base.MyApplication;
import com.velviria.motor.utils.DeviceUtil;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonObjectRequest extends JsonRequest<JSONObject> {

    public HttpJsonObjectRequest(int method, String url, JSONObject requestBody,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body is passed on as a null string, so no body is sent.
        super(method, url, requestBody == null ? null : requestBody.toString(), listener,
                errorListener);
    }

    public HttpJsonObjectRequest(String url, JSONObject requestBody,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // With a null body the request is a GET, with any body it is a POST.
        this(requestBody == null ? Method.GET : Method.POST, url, requestBody, listener,
                errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decoded as UTF-8, whatever charset the response declares. A body that is not
            // a JSON object, such as an array or plain text, makes the JSONObject constructor
            // throw and gives a ParseError.
            String jsonString = new String(response.data, "utf-8");
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Context context = MyApplication.getContext();
        HashMap<String, String> headers = new HashMap<>();
        // The token is read on every call, so a token stored after login applies to the next
        // request.
        headers.put("Authorization:Bearer", MyPreference.getInstance(context).getToken());
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept-Language", context.getString(R.string.language));
        headers.put("Platform", "Android");
        headers.put("Version", DeviceUtil.GetVersion(context));
        // Sent as the text "true" or "false".
        headers.put("Is-Root", isRoot() + "");
        headers.put("Remote-Rpc", "true");

        // An exception from the location or time lookups is printed and skips all four location
        // headers, while the headers above are still sent.
        try {
            // Defaults sent when no location is available: 0, 0, the placeholder time text and
            // false.
            double lat = 0;
            double lng = 0;
            String gpsTime = "无效的时间戳";
            boolean validGps = false;

            Location location = getLocation(context);
            if (location != null) {
                lng = location.getLongitude();
                lat = location.getLatitude();

                // Location.getTime is in milliseconds since the epoch, so dividing by 1000 gives
                // seconds for TimeUtil; validGps is true only when getMillsExpend returns less
                // than 60000 for that time.
                gpsTime = TimeUtil.getSecondTime(location.getTime() / 1000);
                validGps = TimeUtil.getMillsExpend(gpsTime) < 60000;
            }
            headers.put("Lat", lat + "");
            headers.put("Lng", lng + "");
            headers.put("Gps-Time", gpsTime);
            headers.put("Valid-Gps", validGps + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headers;
    }

    private Location getLocation(Context context) {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Returns null only when both fine and coarse permission are denied; either one is enough
        // to continue.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // The GPS last known fix is used whenever present, even if the network one is newer; age
        // and accuracy are not compared, and null from both gives null.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gpsLocation != null) {
            bestLocation = gpsLocation;
        } else {
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                bestLocation = networkLocation;
            }
        }

        return bestLocation;
    }

    public static boolean isRoot() {
        File file = new File("/system/bin/su");
        // Checks two su paths; each counts only if the file exists and its listing shows it
        // executable.
        if (file.exists() && isCanExecute("/system/bin/su")) return true;
        file = new File("/system/xbin/su");
        return file.exists() && isCanExecute("/system/xbin/su");
    }

    private static boolean isCanExecute(String filePath) {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
// 获取返回结果
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // In "ls -l" output, index 3 is the owner execute slot: "-rwsr-xr-x" gives 's' and
                // "-rwxr-xr-x" gives 'x', and both count as executable.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            // Only IOException is caught here; it is printed and the method falls through to
            // false.
            e.printStackTrace();
        }finally {
            if (process != null) {
// 销毁子进程
                process.destroy();
            }
        }
        return false;
    }
}
