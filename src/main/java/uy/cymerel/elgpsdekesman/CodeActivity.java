/*
 * Lets the user submit an access code together with the stored email and IMEI, then routes them on
 * the server's answer. continueOnClick starts CodeVerificationCall. Its background step posts the
 * three values and turns the JSON reply, or any failure, into a numeric string code. onPostExecute
 * maps that code to a screen. On "1" the login is saved to Config and MoonSystem.user and
 * NoticeActivity opens. Every other code opens ErrorActivity with a message.
 */
package uy.cymerel.elgpsdekesman;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import uy.cymerel.entities.Config;
import uy.cymerel.entities.MoonSystem;

public class CodeActivity extends ActionBarActivity {

	private CodeFragment codeFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getActionBar().hide();

		// The fragment is added only on first creation, because after a recreation the fragment
		// manager restores the one it already had.
		codeFragment = new CodeFragment();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, codeFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.verification, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class CodeFragment extends Fragment {

		public EditText code;

		public CodeFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_code, container,
					false);
			return rootView;
		}

		/* inicialización de los parámetros después de que se crea la actividad */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// The code field is set only once the host activity exists, so CodeVerificationCall
			// can read it only after this has run.
			code = (EditText) getActivity().findViewById(R.id.code);
		}
	}

	public void continueOnClick(View v) {
		// The network call runs on an AsyncTask because it must not run on the main thread.
		new CodeVerificationCall().execute();
	}

	class CodeVerificationCall extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				/** URL donde se manda a verificar el código */
				String url = Config.serverUrl + "/index.php/codes/register";

				/** obtención de parámetros */
				String email = MoonSystem.user.getCurrentEmail();
				String imei = MoonSystem.user.getCurrentImei();

				/** Preparación de la llamada al servidor */
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Config.connectionTimeout);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);

				/** Preparación de los parámetros de la llamada */
				List<NameValuePair> postParams = new ArrayList<NameValuePair>(
						2);
				// The entered code is sent together with the email and IMEI as form-encoded POST
				// fields.
				String code = codeFragment.code.getText().toString();
				postParams.add(new BasicNameValuePair("code", code));
				postParams.add(new BasicNameValuePair("email", email));
				postParams.add(new BasicNameValuePair("imei", imei));
				post.setEntity(new UrlEncodedFormEntity(postParams));

				/** Código ejecutado tras el retorno */
				HttpResponse response = client.execute(post);
				// The body is read line by line and joined without line breaks, which leaves the
				// JSON text intact.
				InputStream inStream = response.getEntity().getContent();
				StringBuilder builder = new StringBuilder();
				BufferedReader bReader = new BufferedReader(
						new InputStreamReader(inStream));
				String lineInput = null;
				while ((lineInput = bReader.readLine()) != null) {
					builder.append(lineInput);
				}

				/** Parsing de los resultados de la llamada */
				JSONObject result = new JSONObject(builder.toString());
				// Codes 1 to 5 are the known statuses, 6 is an unknown status and 7 is a reply
				// without a status key. For example, {"status":"usedCodeError"} returns "4".
				if (result.has("status")) {
					String status = result.getString("status");
					System.out.println(status);
					if (status.equals("ok"))
						return "1";
					else if (status.equals("imeiError"))
						return "2";
					else if (status.equals("emailError"))
						return "3";
					else if (status.equals("usedCodeError"))
						return "4";
					else if (status.equals("codeError"))
						return "5";
					else
						return "6";
				} else
					return "7";
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "8";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "9";
			} catch (IOException e) {
				e.printStackTrace();
				return "10";
			} catch (JSONException e) {
				e.printStackTrace();
				return "11";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Only "1" completes the login. The email and IMEI are read again from
			// MoonSystem.user, persisted through Config with the logged flag set, and copied into
			// the user's config values.
			if (result.equals("1")) {
				/** Obtención del mail e imei para completar el login */
				String email = MoonSystem.user.getCurrentEmail();
				String imei = MoonSystem.user.getCurrentImei();

				Config.setAccount(getApplicationContext(), email);
				Config.setImei(getApplicationContext(), imei);
				Config.setLogged(getApplicationContext(), true);
				MoonSystem.user.setConfigEmail(email);
				MoonSystem.user.setConfigImei(imei);

				/** Salida a la actividad principal */
				Intent i = new Intent(getBaseContext(), NoticeActivity.class);
				startActivity(i);
				// Finishing keeps the code screen off the back stack.
				finish();
			} else {
				/** Manejo de errores */
				String error = "";
				// Codes 2 to 5 get specific messages. Codes 6 to 11 share the generic one. Code
				// "4", for example, shows the already-used message.
				if (result.equals("2"))
					error = "ESE CÓDIGO YA HA SIDO UTILIZADO POR OTRO DISPOSITIVO. INGRESE DESDE EL DISPOSITIVO CORRECTO O INGRESE UN NUEVO CÓDIGO.";
				else if (result.equals("3"))
					error = "ESE CÓDIGO YA HA SIDO UTILIZADO POR OTRA CUENTA. INGRESE DESDE LA CUENTA CORRECTA O INGRESE UN NUEVO CÓDIGO.";
				else if (result.equals("4"))
					error = "ESE CÓDIGO YA HA SIDO UTILIZADO. INGRESE UN NUEVO CÓDIGO.";
				else if (result.equals("5"))
					error = "ESE CÓDIGO ES INCORRECTO. INTENTE NUEVAMENTE.";
				else
					error = "OCURRIÓ UN ERROR INESPERADO. INTENTE NUEVAMENTE.";

				Intent intent = new Intent(getBaseContext(),
						ErrorActivity.class);
				intent.putExtra("ERROR_MESSAGE", error);
				startActivity(intent);
				finish();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the activity and then ends the whole process.
		finish();
		System.exit(0);
	}

}
