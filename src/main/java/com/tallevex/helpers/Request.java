/*
 * Runs one HTTP call per execute on a background thread and passes the text reply, with an action
 * name, to a Respuestas delegate. The constructors take the base URL from link1 of the newest
 * config row and the token from the newest userdata row. They leave the database open until
 * onPostExecute closes it. An auth.php reply also stores the new token in userdata row 1 and saves
 * the received cookies in Shared under "c1", which later calls send back. A reply of exactly "99"
 * opens customLogin instead of calling the delegate.
 */
package com.tallevex.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tallevex.tv.R;
import com.tallevex.tv.customLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends hostname + args[0] and reads the whole body as text. args[1] comes back to the delegate as
 * the action. args[2], when given, is sent as the form-encoded POST body.
 */
public class Request extends AsyncTask<String, String, String> {

	/**
	 * Starts as a fixed base URL and is replaced by link1 whenever a config row exists, even when
	 * link1 is null.
	 */
	public String hostname;
	public DBHelper dbHelper;
	public SQLiteDatabase db;
	public Cursor configCursor;
	public Cursor userDataCursor;
    Context context;
	public String tk;
	/**
	 * Reply lines are appended here without line breaks. AsyncTask runs an instance only once, so
	 * this starts empty for each call.
	 */
	String data = "";
	/**
	 * Must be set before execute whenever the call can succeed, because onPostExecute calls it
	 * without a null check.
	 */
	public Respuestas delegate = null;
	public ProgressDialog dialog;
	public Boolean errores = false;
	/**
	 * When true, onPreExecute shows the loading dialog, and onPostExecute dismisses it if cerrar
	 * is also true.
	 */
	public Boolean cargando = true;
	public String accionar;
	/**
	 * cerrar is static, so it holds for every running request.
	 */
	public static Boolean cerrar = true;
	JSONObject json;
	String accion;
	Activity actual;
	JSONObject JsonResp;
	final Dialog loadingDialog;

	static final String COOKIES_HEADER = "Set-Cookie";
	/**
	 * Shared by all requests, so cookies from every auth reply collect here and are joined
	 * together into "c1".
	 */
	static CookieManager msCookieManager = new CookieManager();

	public Request(Activity actual, Boolean valor) {
		this.actual = actual;
		context = actual;
		cargando = valor;
		hostname = "https://api.host.example/WS31/";
		dbHelper = new DBHelper(this.actual);
		db = dbHelper.getWritableDatabase();
		configCursor = db.rawQuery("SELECT _id, link1, link2 FROM config ORDER BY _id DESC LIMIT 1", null);
		// Column 1 is link1, because the query lists _id, link1 and link2 in that order.
		if  (configCursor.moveToFirst()) {
			hostname = configCursor.getString(1);
		}
		userDataCursor = dbHelper.getUserDataDESC(db);
		if  (userDataCursor.moveToFirst()) {
			// Column 1 of the SELECT * userdata row is tk.
			tk = userDataCursor.getString(1);
		}else{
			tk = "";
		}
		configCursor.close();
		userDataCursor.close();
		loadingDialog = new Dialog(this.actual);
		loadingDialog.requestWindowFeature(  Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.custom_loading);
	}

	/**
	 * The Integer argument is not used, and this constructor does the same as the two-argument
	 * one.
	 */
	public Request(Activity actual, Boolean valor, Integer otro) {
		this.actual = actual;
		context = actual;
		cargando = valor;
		hostname = "https://api.host.example/WS31/";
		dbHelper = new DBHelper(this.actual);
		db = dbHelper.getWritableDatabase();
		configCursor = db.rawQuery("SELECT _id, link1, link2 FROM config ORDER BY _id DESC LIMIT 1", null);
		if  (configCursor.moveToFirst()) {
			hostname = configCursor.getString(1);
		}
		userDataCursor = dbHelper.getUserDataDESC(db);
		if  (userDataCursor.moveToFirst()) {
			tk = userDataCursor.getString(1);
		}else{
			tk = "";
		}
		configCursor.close();
		userDataCursor.close();
		loadingDialog = new Dialog(this.actual);
		loadingDialog.requestWindowFeature(  Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.custom_loading);
	}



	/**
	 * For example, "a b&c" becomes "a+b%26c".
	 */
	public static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF8");
		} catch (UnsupportedEncodingException e) {

			throw new RuntimeException(e.getCause());
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();

		if(cargando){
			// onPreExecute runs on the main thread before doInBackground, so the dialog is visible
			// while the call is made.
			loadingDialog.show();
		}    }


	@Override
	protected String doInBackground(String... args) {
		try{
			accionar = args[1];
			try {
				String conTxt = hostname +  args[0];
				Log.v("REDM::",conTxt);

				URL url = new URL(conTxt);


				URLConnection conn = url.openConnection();

				Shared dataShared = new Shared(actual);
				String cookies = dataShared.getIt("c1");


				// The auth call is sent without the stored session cookie
				if(!conTxt.contains("auth.php") ){
					conn.setRequestProperty("Cookie", cookies);
				}


				conn.setRequestProperty("autk", tk);


				// setDoOutput(true) makes HttpURLConnection send a POST, with args[2] as its body when given.
				conn.setDoOutput(true);




				conn.setConnectTimeout(60000);

				conn.setReadTimeout(60000);

				// Getting the output stream opens the connection, so the Cookie and autk headers
				// must be set before this point.
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				if (args.length > 2) {
					wr.write(args[2]);
				}
				wr.flush();

				int lenghtOfFile = conn.getContentLength();
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				String line;
				while ((line = reader.readLine()) != null) {
					data = data + line;
				}

				wr.close();
				reader.close();

				Map<String, List<String>> headerFields = conn.getHeaderFields();
				List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);


				if(conTxt.contains("auth.php")){
					// A successful auth reply is JSON with c equal to "1" and the token in t. A
					// missing key throws JSONException, and the generic catch below marks the
					// request as failed.
					JSONObject authReply = new JSONObject(data);
					if(authReply.getString("c").equals("1")){
						tk = authReply.getString("t");
						// Writes to the row with _id 1, the one onCreate seeds, and resets the
						// other userdata fields to empty and zero.
						dbHelper.updateUserData(db,"1",tk,"", 0, 0, 0, 0);

						if(cookiesHeader!=null){

							for(String cookie : cookiesHeader) {
								// HttpCookie.parse can return several cookies from one header, and
								// only the first is kept.
								msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
							}


						}

						if(msCookieManager.getCookieStore().getCookies().size() > 0)
						{
							// For example, stored cookies a=1 and b=2 are saved as "a=1;b=2".
							dataShared.add("c1",TextUtils.join(";",  msCookieManager.getCookieStore().getCookies()));
						}

					}
				}



			}catch (IOException e) {
                loadingDialog.dismiss();
				// Any failure sets errores, so onPostExecute shows the error toast instead of
				// calling the delegate.
				errores = true;
				String conErr = e.toString();
				if(conErr.contains("java.net.UnknownHostException")){
				}
				if(conErr.contains("java.io.FileNotFoundException")){
				}
			}
		}catch(RuntimeException e){
            loadingDialog.dismiss();
			errores = true;
		} catch (Exception e) {
            loadingDialog.dismiss();
			errores = true;
		}
		return data;
	}



	protected void onPostExecute(String result) {
		db.close();
		// This is checked before errores, so a "99" reply goes to login even when parsing it as
		// auth JSON failed.
		if(data.equals("99")){
			actual.startActivity(new Intent(actual, customLogin.class));
        }else {
			if (errores) {
				Toast.makeText(actual, "Error interno, No se pudo conectar con servidor", Toast.LENGTH_LONG).show();
			} else {
				delegate.processFinish(data, accionar);
			}
		}
        // When cerrar is false, the loading dialog stays open after the reply.
        if(cerrar) {
			if(cargando){
				loadingDialog.dismiss();
			}

        }
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}
}
