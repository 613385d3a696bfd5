/*
 * Fetches a URL with a plain HTTP GET and parses the body as JSON, either as an object or as an
 * array. Each method returns null when the status is not 200 or when connecting, reading or
 * parsing throws; the exception is only printed. The calls block, so they must run off the Android
 * UI thread, as ProductListActivity does from its AsyncTask.
 */
package draronix.posg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerRequest {
	public ServerRequest( ) {
	}

	public static JSONObject getJSONObject(String url) {
		JSONObject jsonObject = null;
		BufferedReader reader;
		try {
			URL urlObject = new URL(url);
			URLConnection con = urlObject.openConnection();
			// The cast expects an http or https URL. Other schemes throw ClassCastException, which
			// the catch turns into a null result.
			HttpURLConnection httpurlconnection = (HttpURLConnection) con;
			if(httpurlconnection.getResponseCode()==200){
				StringBuilder sb  =  new StringBuilder();
				reader =
						new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line;
				// Lines are joined with no newline between them before parsing.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}       
				jsonObject = new JSONObject(sb.toString());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONArray getJSONArray(String url) {
		JSONArray jsonArray = null;
		BufferedReader reader;
		try {
			URL urlObject = new URL(url);
			URLConnection con = urlObject.openConnection();
			HttpURLConnection httpurlconnection = (HttpURLConnection) con;
			if(httpurlconnection.getResponseCode()==200){
				StringBuilder sb  =  new StringBuilder();
				reader =
						new BufferedReader(new InputStreamReader(con.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}       
				jsonArray = new JSONArray(sb.toString());
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return jsonArray;
	}
}
