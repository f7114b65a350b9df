/*
 * Wraps the app's calls to its back end. Three license checks send JSON through Apache HttpClient,
 * and four SOAP operations send XML envelopes through the shared callWebService helper. Each SOAP
 * method builds a format template: two header placeholders for the element name and namespace, one
 * element per parameter, then closing tags. One String.format call fills every slot, so the
 * argument order must match the placeholder order exactly. Credentials come from Preferences via
 * Values.appContext and are passed through Utils.betterEncode. The JSON methods throw on failure,
 * while the SOAP methods return null.
 */
package pt.brileza.android.gestechfieldservice.webservices;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechfieldservice.utils.Log;
import pt.brileza.android.gestechfieldservice.utils.Preferences;
import pt.brileza.android.gestechfieldservice.utils.Utils;
import pt.brileza.android.gestechfieldservice.utils.Values;

public class WebServiceManager {
	private static final String TAG = "WebServiceManager";

	/**
	 * Created when the class loads, so getInstance never returns null and needs no lazy-init
	 * locking.
	 */
	private static WebServiceManager webServiceManager = new WebServiceManager();

	/**
	 * The value is in milliseconds and is used for both the connect timeout and the read timeout
	 * in callWebService.
	 */
	private final int TIMEOUT = 120000;			// 120 seconds
	/**
	 * Only registaLog writes these fields; uploadDocument and uploadOperatorPhoto declare locals
	 * with the same names that shadow them.
	 */
	private String encKey = null;
	private String encLic = null;

	private WebServiceManager() {}

	public static WebServiceManager getInstance() {
		return webServiceManager;
	}

	/**
	 * Returns a template, not finished XML: the open element at the end still holds two %s slots,
	 * the operation name and its namespace. Callers must append their parameter elements, the
	 * closing element and the Body and Envelope end tags before formatting.
	 */
	private String getEnvelopeHeader() {
		String envelope = "";
		envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		envelope += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		envelope += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		envelope += "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		envelope += "<soap:Body> ";
		envelope += "<%s xmlns=\"%s\">";

		return envelope;
	}

	// Escapes the XML special characters of a text value placed inside an element
	private static String escapeXml(String value) {
		// Null passes through unchanged, and String.format later writes it as the text "null". The
		// ampersand is replaced first so the entities added afterwards are not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Posts an already formatted envelope with the given soapaction header and returns the whole
	 * response body as text. It never throws: any exception is logged and turns into null, with
	 * timeouts logged under their own message.
	 */
	private String callWebService(String webUrl, String soapAction, String envelope) {
		// Log web url address
		Log.v(TAG, "To URL: " + webUrl);

		HttpURLConnection httpConnection = null;

		try {
			URL url = new URL(webUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(TIMEOUT);
			httpConnection.setReadTimeout(TIMEOUT);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("soapaction", soapAction);
			httpConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConnection.setUseCaches(false);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);

			// Write the envelope body to connection, as UTF-8 like its Content-Type says
			DataOutputStream dos = new DataOutputStream(httpConnection.getOutputStream());
			dos.write(envelope.getBytes("UTF-8"));
			dos.flush();
			dos.close();

			// For any status of 400 or more the error stream is read, so a server fault body comes
			// back as a normal string rather than null. The caller can only tell the two apart by
			// inspecting the text.
			InputStream in = httpConnection.getResponseCode() >= 400 ?
					httpConnection.getErrorStream() :
						httpConnection.getInputStream();

					// Get input response
					BufferedReader rd = new BufferedReader(new InputStreamReader(in));

					StringBuffer response = new StringBuffer();
					String line;
					// readLine strips line endings and each one is replaced with '\r', so a body
					// "a\nb" is returned as "a\rb\r".
					while ((line = rd.readLine()) != null) {
						response.append(line);
						response.append('\r');
					}
					rd.close();

					return response.toString();
		}
		catch (SocketTimeoutException ste) {
			Log.e(TAG, "The server is taking too much to answer.", ste);
			return null;
		}
		catch (Exception ex) {
			Log.e(TAG, "An error occurred accessing web service.", ex);
			return null;
		}
		finally {
			// Runs on every path, including the exception returns, so the connection is always
			// released once it was opened.
			if (httpConnection != null) {
				Log.v(TAG, "Disconnecting connection...");
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Validates the license via POST type message
	 * 
	 * @param strLicence	- License number (Nº de licenciamento)
	 * @param strKey		- License access key (Palavra passe associada)
	 * @return				- An instance of json containing the validation result
	 * @throws URISyntaxException 
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public JSONObject validateLicense(String strLicence, String strKey) throws URISyntaxException, IOException, JSONException
	{
		// Creates a new client for each call and posts the licence number and key as a JSON
		// object. The HTTP status is never checked. The whole body is parsed, and the object under
		// "d" is returned. A non-JSON body or a missing "d" raises JSONException, and network
		// failures raise IOException.
		HttpClient client = new DefaultHttpClient();
		// The host is the licensing domain of Values, unlike checkDevice and checkToken, which
		// build their URL from the domain stored in Preferences.
		URI apiUrl = new URI(Values.LICENSE_DOMAIN + Values.LICE_WEBSERVICE + "/" + Values.LICE_CHECK_LICENSE);
		HttpPost post = new HttpPost(apiUrl);

		post.setHeader("Accept","application/json");
		post.setHeader("Content-type","application/json; charset=utf-8");

		JSONObject json = new JSONObject();

		json.put("licnumber", strLicence);
		json.put("licaccesskey", strKey);

		StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
		entity.setContentType("application/json");

		post.setEntity(entity);
		HttpResponse response = client.execute(post);

		HttpEntity responseEntity = response.getEntity();
		json = new JSONObject(EntityUtils.toString(responseEntity));
		return json.getJSONObject("d");
	}

	public JSONObject checkDevice(String strIdOp, String strLicence, String strKey, String appType, String appVersion, String osType, String osVersion, String deviceType, String deviceId) throws URISyntaxException, IOException, JSONException
	{
		HttpClient client = new DefaultHttpClient();
		// "WebServices/..." is appended directly to the stored domain, so the domain must already
		// end with a separator for the path to form correctly.
		URI apiUrl = new URI(Preferences.getCurrentDomain(Values.appContext) + "WebServices/LicenciamentoService.asmx/CheckDeviceV100");
		HttpPost post = new HttpPost(apiUrl);

		post.setHeader("Accept","application/json");
		post.setHeader("Content-type","application/json; charset=utf-8");

		JSONObject json = new JSONObject();

		json.put("id_op", strIdOp);
		json.put("licnumber", strLicence);
		json.put("licaccesskey", strKey);
		json.put("apptype", appType);
		json.put("appversion", appVersion);
		json.put("ostype", osType);
		json.put("osversion", osVersion);
		json.put("devicetype", deviceType);
		json.put("deviceid", deviceId);

		StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
		entity.setContentType("application/json");

		post.setEntity(entity);

		// Log HTTP POST request
		Log.v(TAG, "HttpPost: " + post);
		HttpResponse response = client.execute(post);

		HttpEntity responseEntity = response.getEntity();
		// As in validateLicense, only the "d" object is returned. The caller receives whatever the
		// service placed there, whether or not the request succeeded at the HTTP level.
		json = new JSONObject(EntityUtils.toString(responseEntity));
		return json.getJSONObject("d");
	}

	public JSONObject checkToken(String strIdOp, String strLicence, String strKey, String appType, String strToken) throws URISyntaxException, IOException, JSONException
	{
		HttpClient client = new DefaultHttpClient();
		// Uses the same request shape as checkDevice but sends only the operator id, the licence
		// credentials, the app type and the token.
		URI apiUrl = new URI(Preferences.getCurrentDomain(Values.appContext) + "WebServices/LicenciamentoService.asmx/CheckTokenV100");

		HttpPost post = new HttpPost(apiUrl);

		post.setHeader("Accept","application/json");
		post.setHeader("Content-type","application/json; charset=utf-8");

		JSONObject json = new JSONObject();
		json.put("id_op", strIdOp);
		json.put("licnumber", strLicence);
		json.put("licaccesskey", strKey);
		json.put("apptype", appType);
		json.put("token", strToken);

		StringEntity entity = new StringEntity(json.toString(), HTTP.UTF_8);
		entity.setContentType("application/json");

		post.setEntity(entity);
		HttpResponse response = client.execute(post);

		HttpEntity responseEntity = response.getEntity();
		json = new JSONObject(EntityUtils.toString(responseEntity));
		return json.getJSONObject("d");
	}

	public String uploadDocument(String baId, String fileName, String fileExtension, 
			String fileContent, String docDate, String docSubject, String docNotes) {
		// These locals shadow the fields of the same names, so this call leaves the singleton's
		// stored values untouched.
		String encKey = Utils.betterEncode(Preferences.getCurrentKey(Values.appContext));
		String encLic = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));

		String ownerType = "0";
		String fileType = "B";	// B -> BLOB, P -> Photo/Image
		// Only png, jpg and jpeg, in any letter case, switch both codes to "1" and "P"; any other
		// extension, for example "pdf", keeps "0" and "B". A null fileExtension throws
		// NullPointerException here, before any request is made.
		if (fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg")) {
			ownerType = "1";
			fileType = "P";
		}

		// When either encoded value is null, no request is sent, a warning is logged and null is
		// returned.
		if (encKey != null && encLic != null) {
			String methodName = Values.API_METHOD_UPLOAD_MYTEAM_DOCUMENT;

			// Create envelope
			String envelope = getEnvelopeHeader() + " ";
			envelope += "<strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> ";
			envelope += "<strLicence>%s</strLicence> ";
			envelope += "<UserCode>%s</UserCode> ";
			envelope += "<baID>%s</baID> ";
			envelope += "<fileName>%s</fileName> ";
			envelope += "<fileExtension>%s</fileExtension> ";
			envelope += "<docDate>%s</docDate> ";
			envelope += "<docSubject>%s</docSubject> ";
			envelope += "<docNotes>%s</docNotes> ";
			envelope += "<ownerDocType>%s</ownerDocType> ";
			envelope += "<fileContent>%s</fileContent> ";
			envelope += "<e_foto>%s</e_foto>";
			envelope += "</%s> ";
			envelope += "</soap:Body> ";
			envelope += "</soap:Envelope>";

			// The slots are filled in this order: name and namespace for the header, the constant
			// access value, the encoded key and licence, then the fields in element order, and
			// finally the name again for the closing tag. fileType lands in ownerDocType and
			// ownerType in e_foto. The encoded credentials are inserted without escapeXml.
			envelope = String.format(envelope, methodName, Values.API_NAMESPACE, Values.SALES_STR_KEY,
					encKey, encLic, escapeXml(Preferences.getCurrentUsername(Values.appContext)), escapeXml(baId), escapeXml(fileName), escapeXml(fileExtension), 
					escapeXml(docDate), escapeXml(docSubject), escapeXml(docNotes), fileType, escapeXml(fileContent), ownerType, methodName);

			// Call web service and receive response
			String response = callWebService(Preferences.getCurrentDomain(Values.appContext) + Values.GESTECH_MOBILE_WEBSERVICE, Values.API_NAMESPACE
					+ methodName, envelope);

			// When callWebService fails, this logs "null", and that same null is returned to the
			// caller.
			Log.v(TAG, "Response: " + response);

			return response;
		}
		else {
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}
	}

	/**
	 * Unlike the other SOAP methods, this one stores the encoded credentials in the shared fields,
	 * so they keep the last values this method produced. Two threads calling it on the singleton
	 * can overwrite each other's values between encoding and formatting. The method writes its own
	 * header with the same two leading placeholders instead of calling getEnvelopeHeader.
	 */
	public String registaLog(String strTipoLog, String strNotas, String gpsLat, String gpsLon, String strBaId) {
		String key = Preferences.getCurrentKey(Values.appContext);
		String lic = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(lic);

		if (encKey != null && encLic != null) {
			String methodName = Values.GMW_REGISTA_LOG;
			// Create envelope
			String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?> ";
			envelope += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
			envelope += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
			envelope += "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> ";
			envelope += "<strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> ";
			envelope += "<strLicence>%s</strLicence> ";
			envelope += "<operatorID>%s</operatorID> ";
			envelope += "<codTipoLog>%s</codTipoLog> ";
			envelope += "<notas>%s</notas> ";
			envelope += "<gpsLat>%s</gpsLat> ";
			// The gpsLon argument fills this element, one slot after gpsLat.
			envelope += "<gpsLog>%s</gpsLog> ";
			envelope += "<idRegisto>%s</idRegisto> ";
			envelope += "</%s> ";
			envelope += "</soap:Body> ";
			envelope += "</soap:Envelope>";

			// The operator id is read from Preferences at call time, not passed in, so it reflects
			// whoever is stored as current operator.
			envelope = String.format(envelope, methodName, Values.API_NAMESPACE, Values.SALES_STR_KEY,
					encKey, encLic, escapeXml(Preferences.getCurrentOperatorId(Values.appContext)), escapeXml(strTipoLog), escapeXml(strNotas),
					escapeXml(gpsLat), escapeXml(gpsLon), escapeXml(strBaId), methodName);

			// Call web service and receive response
			String response = callWebService(Preferences.getCurrentDomain(Values.appContext) + Values.GESTECH_MOBILE_WEBSERVICE, Values.API_NAMESPACE
					+ methodName, envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		}
		else
		{
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}
	}

	/**
	 * Follows the same credential check as uploadDocument. The picture text goes into fileContent
	 * through escapeXml, so a null picture is sent as the literal text "null".
	 */
	public String uploadOperatorPhoto(String operatorPicture) {
		String encKey = Utils.betterEncode(Preferences.getCurrentKey(Values.appContext));
		String encLic = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));

		if (encKey != null && encLic != null) {
			String methodName = Values.API_METHOD_UPLOAD_OPERATOR_PHOTO;

			// Create envelope
			String envelope = getEnvelopeHeader() + " ";
			envelope += "<strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> ";
			envelope += "<strLicence>%s</strLicence> ";
			envelope += "<operatorID>%s</operatorID> ";
			envelope += "<fileContent>%s</fileContent> ";
			envelope += "</%s> ";
			envelope += "</soap:Body> ";
			envelope += "</soap:Envelope>";

			envelope = String.format(envelope, methodName, Values.API_NAMESPACE, Values.SALES_STR_KEY,
					encKey, encLic, escapeXml(Preferences.getCurrentOperatorId(Values.appContext)), escapeXml(operatorPicture),
					methodName);

			// Call web service and receive response
			String response = callWebService(Preferences.getCurrentDomain(Values.appContext) + Values.GESTECH_MOBILE_WEBSERVICE, Values.API_NAMESPACE
					+ methodName, envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		}
		else
		{
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}
	}

	/**
	 * This is the only SOAP call without credentials, so there is no encoding step that could make
	 * it return null. A null result here always comes from callWebService failing.
	 */
	public String getOperatorDataByToken(String token) {
		String methodName = Values.API_METHOD_GET_OPERATOR_DATA_TOKEN;

		// Create envelope
		String envelope = getEnvelopeHeader() + " ";
		envelope += "<token>%s</token> ";
		envelope += "</%s> ";
		envelope += "</soap:Body> ";
		envelope += "</soap:Envelope>";

		// Fills four slots: the operation name, the namespace, the escaped token, and the name
		// again to close the operation element.
		envelope = String.format(envelope, methodName, Values.API_NAMESPACE, escapeXml(token), methodName);

		// Call web service and receive response
		String response = callWebService(Preferences.getCurrentDomain(Values.appContext) + Values.GESTECH_MOBILE_WEBSERVICE, Values.API_NAMESPACE
				+ methodName, envelope);

		Log.v(TAG, "Response: " + response);

		return response;
	}
}
