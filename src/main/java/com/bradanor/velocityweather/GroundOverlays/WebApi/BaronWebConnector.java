package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.bradanor.velocityweather.Core.Engine;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Class abstracting interaction with Baron Web API.
 */
public class BaronWebConnector
{
	private final AuthStore		authStore;
	private final BaronWebApiDetails apiDetails;
	private final Logger		logger;
	private final Util.Cache<Context> contextCache = new Util.Cache<>(5, new ContextFactory());
	private final Object authMutex = new Object();
	private Auth authCache = null;
	private final Gson gson = BaronTextProducts.gson; //share our gson object with this one

	protected static final int DEBUG = 0;
	protected static final int INFO = 1;
	protected static final int ERR = 2;

	public static int	NO_FAIL_ON_ERROR = 1;

	/**
	 * Creates a web connector using the specified credential store, API details and logger.
	 *
	 * @param authStore Application specific interface allowing storage/retrival of credentials
	 * @param apiDetails Baron Web API details pertinent to this product
	 * @param logger Interface implementation for optional logging
	 */

	public BaronWebConnector(AuthStore authStore, BaronWebApiDetails apiDetails, Logger logger)
	{
		this.authStore = authStore;
		this.apiDetails = apiDetails;
		this.logger = logger;
	}

	/**
	 * Fetches data from the specified request and converts it to json, passed as
	 * the given result class. The GSON implementation is held by this wrapper
	 * class, making all Baron Web classes decoded easily.
	 *
	 * The path of the request should be prefixed with the location
	 * relative to the MetServer root, however without a leading / (e.g.
	 * alerts/, users/me/).
	 *
	 * @param request Request object passed in via fetchJson(String, ...)
	 * @param resultClass Gson object class that will be used to parse the response
	 * @exception IOException	Thrown if a network issue occurs
	 * @return json object.
	 */
	public <T> T fetchJson(Request request, Class<T> resultClass) throws IOException
	{
		T result = null;
		Context c = contextCache.get();
		try
		{
			if(!c.haveAuth())
			{
				throw new IOException("Could not get authentication token");
			}
			result = c.fetchJson(request, resultClass);
		}
		finally
		{
			contextCache.put(c);
		}
		if(result == null)
		{
			throw new IOException("Unknown error");
		}
		else
		{
			return result;
		}
	}

	/**
	 * Creates a request from the specified parameters and calls fetchJson(Request, Class).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params    Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @param resultClass	Gson object class that will be used to parse the response
	 * @param server	Indicates which endpoint server to interact with.
	 * @param method    Request method (GET, POST, PUT)
	 * @exception IOException	Thrown if a network issue occurs
	 * @return instance of resultClass populated from server response
	 */
	public <T> T fetchJson(String request, Object params, Class<T> resultClass, TargetServer server,
												 Method method) throws IOException
	{
		Request r = new Request(request);
		if(params instanceof String)
		{
			r.setParams((String)params);
		}
		else
		{
			r.setParams(params);
		}
		r.setServer(server);
		r.setMethod(method);
		return fetchJson(r, resultClass);
	}

	/**
	 * Creates a request from the specified parameters and calls fetchJson(Request, Class).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params    Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @param resultClass	Gson object class that will be used to parse the response
	 * @param server	Indicates which endpoint server to interact with.
	 * @exception IOException	Thrown if a network issue occurs
	 * @return instance of resultClass populated from server response
	 */
	public <T> T fetchJson(String request, Object params, Class<T> resultClass, TargetServer server) throws IOException
	{
		return fetchJson(request, params, resultClass, server, Method.GET);
	}

	/**
	 * Creates a request from the specified parameters and calls fetchJson(Request, Class).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params    Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @param resultClass	Gson object class that will be used to parse the response
	 * @exception IOException	Thrown if a network issue occurs
	 * @return instance of resultClass populated from server response
	 */
	public <T> T fetchJson(String request, Object params, Class<T> resultClass) throws IOException
	{
		return fetchJson(request, params, resultClass, TargetServer.DEFAULT, Method.GET);
	}

	/**
	 * Fetches data from the specified request and returns the generic bytes.
	 *
	 * @param request Request object passed in via fetchJson(String, ...)
	 * @exception IOException	Thrown if a network issue occurs
	 * @return byte array
	 */
	public byte[] fetchBlob(Request request) throws IOException
	{
		byte[] result = null;
		Context c = contextCache.get();
		try
		{
			if(!c.haveAuth())
			{
				throw new IOException("Could not get authentication token");
			}
			result = c.fetchBlob(request);
		}
		finally
		{
			contextCache.put(c);
		}
		if(result == null)
		{
			throw new IOException("Unknown error");
		}
		else
		{
			return result;
		}
	}

	/**
	 * Creates a request from the specified parameters and calls fetchBlob(Request).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params	Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @param server	Indicates which endpoint server to interact with.
	 * @param method Request method (GET, POST, etc)
	 * @exception IOException	Thrown if a network issue occurs
	 * @return byte array
	 */
	public byte[] fetchBlob(String request, Object params, TargetServer server, Method method) throws IOException
	{
		Request r = new Request(request);
		if(params instanceof String)
		{
			r.setParams((String)params);
		}
		else
		{
			r.setParams(params);
		}
		r.setServer(server);
		r.setMethod(method);
		return fetchBlob(r);
	}

	/**
	 * Creates a request from the specified parameters and calls fetchBlob(Request).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params	Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @param server	Indicates which endpoint server to interact with.
	 * @exception IOException	Thrown if a network issue occurs
	 * @return byte array
	 */
	public byte[] fetchBlob(String request, Object params, TargetServer server) throws IOException
	{
		return fetchBlob(request, params, server, Method.GET);
	}

	/**
	 * Creates a request from the specified parameters and calls fetchBlob(Request).
	 *
	 * @param request	Path relative to the MetServer root location (e.g. alerts/, users/me/)
	 * @param params	Either a string or gson object bo be POSTed to the server. This parameter can be null.
	 * @exception IOException	Thrown if a network issue occurs
	 * @return byte array
	 */
	public byte[] fetchBlob(String request, Object params) throws IOException
	{
		return fetchBlob(request, params, TargetServer.DEFAULT, Method.GET);
	}

	/**
	 * Cleans up all network contexts. It is safe, but discouraged,
	 * to continue to use the this object after calling this method.
	 */
	public void dispose()
	{
		contextCache.flush();
	}

	private static void logException(Exception e)
	{
		System.err.println(e);
	}

	private Mac initMac(String sharedSecret)
	{
		SecretKeySpec key = new SecretKeySpec(sharedSecret.getBytes(), "HmacSHA1");
		Mac mac = null;
		try
		{
			mac = Mac.getInstance("HmacSHA1");
			mac.init(key);
		}
		catch (Exception e)
		{
			logException(e);
			mac = null;
		}

		return mac;
	}

	private class ContextFactory implements Util.Factory<Context>
	{
		public Context create()
		{
			Context c = new Context();
			return c;
		}
		public void recycle(Context c)
		{
			closeClient(c.client);
		}
	}

	private class Context
	{
		private Mac mac = null;
		private String sig = "";
		private String appKey = null;
		private long lastSigTime = 0;
		private final HttpClient client = newClient();

		private String getSig() // Result in 'sig' not the request
		{
			long now = System.currentTimeMillis();
			// Signatures use a timestamp floored to the whole minute, in seconds: 125_432_100 ms
			// becomes 125_400_000 ms and then 125_400 s. Within one minute the cached sig is
			// returned unchanged.
			now -= now % (1000 * 60);
			// Dividing by 1000.0 promotes to double and the compound assignment casts back to
			// long. Since now is already a multiple of 60000, the result is exact.
			now /= 1000.0;

			if(now == lastSigTime)
			{
				return sig;
			}

			// The string that gets signed is "appKey:seconds". The same seconds value must go into
			// the ts parameter of the URL, or the signature will not match.
			String request = String.format(Locale.US, "%1$s:%2$d", appKey, now);
			byte[] digest = mac.doFinal(request.getBytes());
			String b64Digest = Util.base64encode(digest, true);
			sig = String.format(Locale.US, "ts=%1$d&sig=%2$s", now, b64Digest);
			lastSigTime = now;

			return sig;
		}

		private String getFullSig(String appKey, String verb, String request, String params)
		{
			long now = System.currentTimeMillis();
			now -= now % 60000;
			now /= 1000;

			// The signed message is the verb, "/appKey/request" and then the query followed by ts,
			// one per line. With no query, only "ts=..." forms the last line, so there is no
			// leading "&".
			String fmt = "%1$s\n/%2$s/%3$s\n%4$s&ts=%5$d";
			// This compares references, not contents, so only the literal "" assigned by callers
			// is matched. An empty string built elsewhere falls through to the format with "&ts=".
			if(params == "")
			{
				fmt = "%1$s\n/%2$s/%3$s\nts=%5$d";
			}

			String msg = String.format(Locale.US, fmt, verb, appKey, request, params, now);
			byte[] digest = mac.doFinal(msg.getBytes());
			String b64Digest = Util.base64encode(digest, true);
			return String.format(Locale.US, "ts=%1$d&sig=%2$s", now, b64Digest);
		}

		public boolean haveAuth()
		{
			// An appKey is resolved once per Context. Afterwards this returns true without
			// locking, and the Mac and key stay fixed for the Context's lifetime.
			if(appKey == null)
			{
				// authCache is shared by all pooled Contexts. The lock makes sure the store is
				// read, and at most one new shared key is created, before any Context copies the
				// credentials.
				synchronized (authMutex)
				{
					if(authCache == null)
					{
						authCache = authStore.getAuth();
						if(authCache == null)
						{
							authCache = createNewSharedKey();
							if(authCache == null)
							{
								// This returns inside the lock with authCache still null, so the
								// next call tries the store and key creation again.
								return false;
							}
							// A newly created key is persisted only when the keystore returned an
							// enabled key with both fields present.
							authStore.setAuth(authCache);
						}
					}
					appKey = authCache.appKey;
					// If initMac fails it returns null, yet appKey is already set. Later calls
					// report auth as present, and getSig or getFullSig will then fail on the null
					// Mac.
					mac = initMac(authCache.sharedSecret);
				}
			}
			return true;
		}

		private Auth createNewSharedKey()
		{
			// A request to TargetServer.KEYSTORE is built from the static keystore app key and
			// path. It needs no signature, so it can be sent before this Context has its own
			// appKey.
			BaronTextProducts.SharedKeyParams p = new BaronTextProducts.SharedKeyParams(getKeystoreOpenSecret());
			try
			{
				Request r = new Request("sharedkey");
				r.setParams(p);
				r.setServer(TargetServer.KEYSTORE);
				r.setMethod(Method.POST);
				// This is this Context's own fetchJson (the inner method hides the outer one), so
				// the keystore request goes out directly, with no second haveAuth.
				BaronTextProducts.SharedKey k = fetchJson(r, BaronTextProducts.SharedKey.class);
				if(k != null && k.key != null && k.secret != null && k.enabled)
				{
					return new Auth(k.key, k.secret);
				}
			}
			catch (IOException e)
			{
				logger.log(ERR, String.format("Cannot create shared key: %1$s", e.getMessage()));
			}
			return null;
		}

		private String buildUrl(String hostName, String verb, String request, String query, boolean fullSig, boolean https)
		{
			String fmt = "%7$s://%1$s/%2$s/%3$s/%4$s?%5$s&%6$s";
			// As in getFullSig, this is a reference comparison against the literal "".
			if(query == "")
			{
				fmt = "%7$s://%1$s/%2$s/%3$s/%4$s?%6$s";
			}

			String sig = fullSig ? getFullSig(appKey, verb, request, query) : getSig();
			String scheme = https ? "https" : "http";
			String reqUrl = String.format(fmt, hostName, getApiVersion(), appKey, request, query, sig, scheme);
			return reqUrl;
		}

		private String buildSDKUrl(String hostName, String verb, String request, String query, boolean fullSig, boolean https)
		{
			// SDK URLs leave out the API version segment. The version is still passed, so the
			// argument indexes match buildUrl. The host comes from the session and ends in "/".
			String fmt = "%7$s://%1$s%3$s/%4$s?%5$s&%6$s";
			if(query == "")
			{
				fmt = "%7$s://%1$s%3$s/%4$s?%6$s";
			}

			String sig = fullSig ? getFullSig(appKey, verb, request, query) : getSig();
			String scheme = https ? "https" : "http";
			String reqUrl = String.format(fmt, hostName, getApiVersion(), appKey, request, query, sig, scheme);
			return reqUrl;
		}

		private String buildKeyserverUrl(String request)
		{
			// Keystore URLs always use https and carry no signature or query. Any params are sent
			// only as the request body.
			String url = "https://%1$s/%2$s/%3$s/%4$s";

			String reqUrl = String.format(url, getKeystoreHostName(), getApiVersion(), getKeystoreAppKey(), request);
			return reqUrl;
		}

		private HttpUriRequest buildUriRequest(Request request) throws IOException
		{
			HttpUriRequest httpRequest;

			TargetServer target = request.getServer();
			Method method = request.getMethod();
			String path = request.path;
			boolean sendJson = false;

			// A string param takes priority over an object param. Object params are serialised to
			// JSON and mark the body as JSON.
			String params = "";
			String str = request.getParamStr();
			if(str != null)
			{
				params = str;
			}
			else
			{
				Object obj = request.getParamObj();
				if(obj != null)
				{
					params = gson.toJson(obj);
					logger.log(DEBUG, params);
					sendJson = true;
				}
			}

			String reqUrl;
			if(target == TargetServer.KEYSTORE)
			{
				reqUrl = buildKeyserverUrl(path);
			}
			else
			{
				String hostName;
				if(target == TargetServer.ALERTS)
				{
					hostName = getAlertsHostName();
				}
				else if(target == TargetServer.MOBILE)
				{
					hostName = getMobileHostName();
				}
				else if(target == TargetServer.UGC)
				{
					hostName = getUgcHostName();
				}
				else if(target == TargetServer.MAPS)
				{
					hostName = getMapsHostName();
				}
				else
				{
					hostName = BaronWebConnector.this.getHostName();
				}

				// Only MOBILE and UGC sign the verb, path and query. The other servers use the
				// minute-based appKey signature.
				boolean fullSig = target == TargetServer.MOBILE || target == TargetServer.UGC;
				boolean useSSL = Engine.getInstance().isUseSSL();
				// For MOBILE the signature is always computed with verb "GET", whatever the real
				// method.
				boolean mobileGetSignatureBug = target == TargetServer.MOBILE;

				// Params go into the URL only for GET. For other methods urlParams is "", so the
				// literal comparisons choose the query-less formats and params travel in the body.
				String urlParams = method == Method.GET ? params : "";
				String verb = mobileGetSignatureBug ? "GET" : method.toString();
				// MAPS and DEFAULT use the SDK URL shape without a version. ALERTS, MOBILE and UGC
				// include the version.
				if(target == TargetServer.MAPS || target == TargetServer.DEFAULT)
				{
					reqUrl = buildSDKUrl(hostName, verb, path, urlParams, fullSig, useSSL);
				}
				else
				{
					reqUrl = buildUrl(hostName, verb, path, urlParams, fullSig, useSSL);
				}
			}

			logger.log(DEBUG, "URL: " + reqUrl);

			if(method == Method.GET)
			{
				httpRequest = new HttpGet(reqUrl);
			}
			else if(method == Method.DELETE)
			{
				httpRequest = new HttpDelete(reqUrl);
			}
			else
			{
				HttpEntityEnclosingRequestBase postRequest;
				if(method == Method.POST)
				{
					postRequest = new HttpPost(reqUrl);
					httpRequest = postRequest;
				}
				else
				{
					// Must be put request
					postRequest = new HttpPut(reqUrl);
					httpRequest = postRequest;
				}

				// When a file stream is present, params become the JSON description part of a
				// multipart upload, and the text body is not used.
				FileInputStream file = request.getStream();
				if(file != null)
				{
					HttpEntity entity = new CustomMultipartEntity(params, request.getContentType(), file, request.getProgressListener());
					postRequest.setEntity(entity);
				}
				else
				{
					// Explicit content type for the request body
					postRequest.setHeader("Content-Type", sendJson ? "application/json" : "text/plain"); 
					try
					{
						// StringEntity uses its default charset here, which is separate from the
						// Content-Type header set above.
						postRequest.setEntity(new StringEntity(params));
					}
					catch (UnsupportedEncodingException e)
					{
						throw new IOException("Could not encode content", e);
					}
				}
			}
			return httpRequest;
		}
		/**
		 * Control bytes other than CR and LF are replaced in place with '.', and bytes 128 to 255
		 * (negative in Java) are left as they are.
		 */
		private void sanitize(byte[] data)
		{
			for(int i = 0;i < data.length;i++)
			{
				if(data[i] >= 0 && data[i] < 32)
				{
					if(data[i] != '\n' && data[i] != '\r')
						data[i] = '.';
				}
			}
		}
		public <T> T fetchJson(Request request, Class<T> resultClass) throws IOException
		{
			T obj = null;
			try
			{
				// Non-JSON responses and syntax errors produce null, which the outer fetchJson
				// reports as "Unknown error". IOExceptions, including RequestFailedException, pass
				// through.
				byte[] data = fetchBlob(request);

				String jsonStr;
				jsonStr = new String(data);
				obj = gson.fromJson(jsonStr, resultClass);
			}
			catch (JsonSyntaxException e)
			{
				logger.log(DEBUG, "Failed to parse json in fetchJson()");
				obj = null;
			}
			return obj;
		}
		public byte[] fetchBlob(Request request) throws IOException
		{
			HttpUriRequest uriRequest = buildUriRequest(request);

			uriRequest.setHeader("User-Agent", getUserAgent());

			byte[] blob;
			HttpResponse response = client.execute(uriRequest);
			HttpEntity entity = response.getEntity();
			StatusLine status = response.getStatusLine();

			InputStream res = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			try
			{
				// A length above Integer.MAX_VALUE would wrap when cast. -1 means the length is
				// unknown.
				int contentLength = entity != null ? (int)entity.getContentLength() : 0;
				if (contentLength == -1)
				{
					// Chunked encoding, unknown content length
					byte[] buffer = new byte[16384];
					// Reads go directly into the array, and it grows by 16384 bytes whenever it is
					// full. For example, a 40000-byte body grows the buffer to 49152 bytes, and
					// then the final copy trims it to 40000.
					int bufferLeft = buffer.length;

					int offset = 0;
					for (;;)
					{
						if (bufferLeft > 0)
						{
							// Read into the current buffer, before growing it again
							int read = res.read(buffer, offset, bufferLeft);
							if (read < 0)
							{
								// EOF
								break;
							}
							offset += read;
							bufferLeft -= read;
						}
						else
						{
							// Buffer is full, grow is again
							bufferLeft = 16384;
							byte[] newBuffer = new byte[bufferLeft + buffer.length];
							System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
							buffer = newBuffer;
						}
					}
					// Only the bytes actually read are kept. An empty chunked body yields a
					// zero-length array.
					blob = new byte[offset];
					System.arraycopy(buffer, 0, blob, 0, offset);
				}
				else if (contentLength > 0)
				{
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					copyStream(res, outStream);
					blob = outStream.toByteArray();
					if (blob.length != contentLength)
					{
						logger.log(INFO, String.format("Blob: %1$d  Content: %2$d", blob.length, contentLength));
					}
				}
				else
				{
					// A declared length of 0 skips reading and yields an empty array.
					blob = new byte[0];
				}
			}
			finally
			{
				safeClose(res);
			}

			// The status is recorded on the Request before any throw, so callers can inspect it
			// even when the request fails.
			final int statusCode = status.getStatusCode();
			request.setStatusCode(statusCode);

			if (status.getStatusCode() >= 400)
			{
				// A 4xx or 5xx status throws if failing on error is enabled, or if the body is
				// empty. Otherwise the error body is returned to the caller as data.
				if (request.shouldFailOnErrorCode() || (blob == null) || (blob.length == 0))
				{
					if ((blob != null) && (blob.length != 0))
					{
						// Attempt to parse the json payload
						final String jsonStr = new String(blob);
						try
						{
							WebApiExtendedResult result = gson.fromJson(jsonStr, WebApiExtendedResult.class);
							// A structured exception is thrown only when the body parses and has a
							// non-zero code and a message. Otherwise the generic status-line
							// exception below is used. A body that parses to null JSON would throw
							// NullPointerException here.
							if ((result.code != 0) && (result.message != null))
								throw new RequestFailedException(result);
						}
						catch (JsonSyntaxException e)
						{
							// Ignore json parse failure
						}
					}
					throw new RequestFailedException(status.toString());
				}
			}

			return blob;
		}
	}

	/**
	 * Retrieves credentials held by an application. This must return an Auth object
	 * mapping to a valid server identifier and shared secret
	 */

	public interface AuthStore
	{
		public Auth getAuth();
		public void setAuth(Auth s);
	}

	/**
	 * Simple interface for accepting log messages from this library. Messages will be logged at level
	 * DEBUG, INFO or ERR.
	 */

	public interface Logger
	{
		public void log(int level, String message);
	}

	public enum Method
	{
		GET, POST, PUT, DELETE
	}

	/**
	 * Enum describing possible Server the client will connect to
	 */

	public enum TargetServer
	{
		DEFAULT,
		ALERTS,
		KEYSTORE,
		MOBILE,
		UGC,
		MAPS
	}


	/**
	 * Callback interface for upload progress
	 */

	public interface ProgressListener
	{
		public void onFileUploadProgress(long current, long total);
	}

	/**
	 * Request struct
	 */
	public static class Request
	{
		private String params = null;
		private Object paramObj = null;
		private TargetServer server = TargetServer.DEFAULT;
		private Method method = Method.GET;
		/**
		 * By default any status of 400 or above becomes a RequestFailedException.
		 */
		private boolean failOnErrorCode = true;
		private String contentType = null;
		private FileInputStream stream = null;
		private int statusCode = 0;
		private ProgressListener progressListener = null;
		public final String path;

		public Request(String path)
		{
			this.path = path;
		}

		public TargetServer getServer()
		{
			return server;
		}

		public void setServer(TargetServer mServer)
		{
			this.server = mServer;
		}

		public Method getMethod()
		{
			return method;
		}

		public void setMethod(Method mMethod)
		{
			this.method = mMethod;
		}

		public boolean shouldFailOnErrorCode()
		{
			return failOnErrorCode;
		}

		public void setFailOnErrorCode(boolean mFailOnErrorCode)
		{
			this.failOnErrorCode = mFailOnErrorCode;
		}

		public int getStatusCode()
		{
			return statusCode;
		}

		public void setStatusCode(int statusCode)
		{
			this.statusCode = statusCode;
		}

		public String getContentType()
		{
			return contentType;
		}

		public void setContentType(String contentType)
		{
			this.contentType = contentType;
		}

		public void setStream(FileInputStream stream)
		{
			this.stream = stream;
		}

		public FileInputStream getStream()
		{
			return stream;
		}

		public void setProgressListener(ProgressListener listener)
		{
			progressListener = listener;
		}

		public ProgressListener getProgressListener()
		{
			return progressListener;
		}

		public void setParams(String params)
		{
			this.params = params;
		}

		public void setParams(Object params)
		{
			this.paramObj = params;
		}

		public String getParamStr()
		{
			return params;
		}

		public Object getParamObj()
		{
			return paramObj;
		}
	}

	/**
	 * Authentication class for BaronWebConnector, containing appKey
	 * and sharedSecret.
	 */

	public static class Auth
	{
		public final String appKey;
		public final String sharedSecret;
		public Auth(String appKey, String sharedSecret)
		{
			this.appKey = appKey;
			this.sharedSecret = sharedSecret;
		}
	}

	/**
	 * Exception containing information about network errors, their status code
	 * and description.
	 */
	public static class RequestFailedException extends IOException
	{
		private int statusCode = 0;
		private String errorMessage = null;
		private int errorCode = 0;

		public RequestFailedException(WebApiExtendedResult result)
		{
			super(String.format(Locale.US, "Server response: %1$d %2$s (%3$d)", result.status, result.message, result.code));
			statusCode = result.status;
			errorMessage = result.message;
			errorCode = result.code;
		}

		public RequestFailedException(String detailMessage)
		{
			super(detailMessage);
		}

		public int getStatusCode()
		{
			return statusCode;
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public int getErrorCode()
		{
			return errorCode;
		}
	}

	public static class WebApiExtendedResult
	{
		public int code;
		public String message;
		public int status;
	}

	private static class CustomMultipartEntity implements HttpEntity, Closeable
	{
		static final String separator = "SEPARATOR-1d17f355-3928-49c9-979c-b8db85aa70d8";
		/**
		 * The closing boundary begins with CRLF, which ends the file part that comes before it.
		 */
		static final byte[] trailer = String.format("\r\n--%s--", separator).getBytes();

		FileInputStream reader;
		FileChannel channel;
		String desc;
		String contentType;
		byte[] buffer;
		byte[] header;
		long contentLength;
		ProgressListener progressListener;

		/**
		 * This constructor reads the whole stream to compute the MD5, so the stream is left at
		 * EOF. writeTo rewinds the channel before sending.
		 */
		public CustomMultipartEntity(String desc, String contentType, FileInputStream stream, ProgressListener progressListener) throws IOException
		{
			reader = stream;
			channel = reader.getChannel();
			this.desc = desc;
			this.contentType = contentType;
			buffer = new byte[1024];
			header = makeHeader();
			// The length is the header plus the trailer plus the file size. It must match exactly
			// what writeTo writes, because isChunked is false.
			contentLength = header.length + trailer.length + channel.size();
			this.progressListener = progressListener;
		}

		public byte[] makeHeader() throws IOException
		{
			MessageDigest md5;
			try
			{
				md5 = MessageDigest.getInstance("MD5");
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IOException("Failed to process file for upload", e);
			}
			int read;
			// The file is read once here only to hash it. The bytes themselves are sent later by
			// writeTo.
			while(-1 != (read = reader.read(buffer)))
			{
				md5.update(buffer, 0, read);
			}
			String b64MD5 = Util.base64encode(md5.digest(), false);

			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			PrintStream writer = new PrintStream(blob);
			try
			{
				writer.format("--%s\r\n", separator);
				writer.print("Content-Type: application/json\r\n");
				writer.print("\r\n");
				writer.print(desc + "\r\n");
				writer.format("--%s\r\n", separator);
				writer.format("Content-Type: %s\r\n", contentType);
				// The part's Content-Length is the file size taken from the channel, not the byte
				// count just hashed.
				writer.format("Content-Length: %d\r\n", channel.size());
				writer.format("Content-MD5: %s\r\n", b64MD5);
				writer.print("\r\n");
				writer.flush();
				return blob.toByteArray();
			}
			finally
			{
				writer.close();
			}
		}

		public void consumeContent() throws IOException
		{
			close();
		}

		public InputStream getContent() throws IOException, IllegalStateException
		{
			throw new IllegalStateException("getConent not supported");
		}

		public Header getContentEncoding()
		{
			return null;
		}

		public long getContentLength()
		{
			return contentLength;
		}

		public Header getContentType()
		{
			return new BasicHeader("Content-Type", String.format("multipart/related; boundary=%s", separator));
		}

		public boolean isChunked()
		{
			return false;
		}

		public boolean isRepeatable()
		{
			// This reports as repeatable because writeTo rewinds the channel to 0 on each call, so
			// a retry resends the whole file.
			return true;
		}

		public boolean isStreaming()
		{
			return false;
		}

		public void writeTo(OutputStream stream) throws IOException
		{
			int read;
			long uploadProgress = 0;
			stream.write(header);
			uploadProgress += header.length;
			if (progressListener != null)
				progressListener.onFileUploadProgress(uploadProgress, contentLength);
			// Resetting the channel position also moves the FileInputStream, since both share one
			// file position.
			channel.position(0);
			while(-1 != (read = reader.read(buffer)))
			{
				stream.write(buffer, 0, read);
				uploadProgress += read;
				if (progressListener != null)
					progressListener.onFileUploadProgress(uploadProgress, contentLength);
			}
			stream.write(trailer);
			if (progressListener != null)
				progressListener.onFileUploadProgress(contentLength, contentLength);
		}

		public void close() throws IOException
		{
		}
	}

	private static class CustomHttpClient extends DefaultHttpClient
	{
		public CustomHttpClient()
		{
			super(initParams());
		}

		static HttpParams initParams()
		{
			HttpParams params = new BasicHttpParams();
			// Connecting and each socket read time out after 20 000 ms.
			HttpConnectionParams.setConnectionTimeout(params, 1000 * 20);
			HttpConnectionParams.setSoTimeout(params, 1000 * 20);
			return params;
		}

		public void shutdown() {
			getConnectionManager().shutdown();
		}
	}

	private String getHostName()
	{
		return Engine.getInstance().activeSession().getApiHost();
	}

	private String getAlertsHostName()
	{
		return apiDetails.alertsHost;
	}

	private String getMobileHostName()
	{
		return apiDetails.mobileHost;
	}

	private String getKeystoreHostName()
	{
		return apiDetails.keystoreHost;
	}

	private String getUgcHostName()
	{
		return apiDetails.ugcHost;
	}

	private String getMapsHostName() {return Engine.getInstance().activeSession().getMapHost();}

	private String getKeystoreAppKey()
	{
		return apiDetails.appKey;
	}

	private String getKeystoreOpenSecret()
	{
		return apiDetails.openSecret;
	}

	private String getApiVersion()
	{
		return apiDetails.apiVersion;
	}

	private String getUserAgent()
	{
		return apiDetails.userAgent;
	}

	private HttpClient newClient() { return new CustomHttpClient(); }
	/**
	 * This cast holds only because newClient always builds a CustomHttpClient.
	 */
	private void closeClient(HttpClient c) { ((CustomHttpClient)c).shutdown(); }

	public static void copyStream(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len;

		for (;;)
		{
			len = in.read(buffer);
			if(-1 == len)
				break;
			out.write(buffer, 0, len);
		}
	}

	/**
	 * This drains the stream and discards the bytes. IOExceptions are logged, not rethrown, and
	 * the stream is left open.
	 */
	public static void consumeContent(InputStream in)
	{
		try
		{
			byte[] buffer = new byte[1024];
			for(;;){
				int c = in.read(buffer);
				if(c == -1)
					break;
			}
		}
		catch (IOException e)
		{
			logException(e);
		}
	}

	public static void safeClose(Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			logException(e);
		}
	}

	public static class BaronWebApiDetails
	{
		public final String mainHost;
		public final String alertsHost;
		public final String mobileHost;
		public final String keystoreHost;
		public final String ugcHost;
		public final String mapsHost;
		public final String appKey;
		public final String openSecret;
		public final String apiVersion;
		public final String userAgent;
		public BaronWebApiDetails(String mainHost, String alertsHost, String mobileHost, String keystoreHost, String ugcHost, String mapsHost, String appKey, String openSecret, String apiVersion, String userAgent)
		{
			this.mainHost = mainHost;
			this.alertsHost = alertsHost;
			this.mobileHost = mobileHost;
			this.keystoreHost = keystoreHost;
			this.ugcHost = ugcHost;
			this.mapsHost = mapsHost;
			this.appKey = appKey;
			this.openSecret = openSecret;
			this.apiVersion = apiVersion;
			this.userAgent = userAgent;
		}
	}
}
