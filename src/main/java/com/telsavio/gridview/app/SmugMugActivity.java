/*
 * Lets the user pick an image from the gallery or take one with the camera, previews it, and on
 * submit uploads it through four chained background requests. Instance fields carry state between
 * the steps. The session id from the login response feeds the album lookup. The chosen album id
 * and the image URL returned by the upload feed the final GET, and the title and caption are read
 * from the form at submit time. The camera path reserves a MediaStore row first, so the captured
 * image's URI is known even when the result intent carries no data. A progress dialog opened at
 * submit is closed by whichever step ends the chain.
 */
package com.telsavio.gridview.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brasavia.android.translate.Translator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Screen for sending one picked or captured picture through a chain of background tasks:
 * loginTask, then albumIdTask, then uploadTheImageToQuadevia, then moveImageToSmugMug. Each task
 * starts the next from its onPostExecute, so every step runs only after the previous one has
 * parsed its result on the UI thread.
 */
public class SmugMugActivity extends ActionBarActivity {

	/**
	 * Static reference set in onCreate, so getInstance returns the most recently created activity;
	 * the tasks use it as the Context for their dialogs.
	 */
	private static SmugMugActivity instance;
	/**
	 * URI of the MediaStore row reserved by setImageUri for the camera to write into; it is read
	 * back when a capture result arrives without intent data.
	 */
	private Uri imgPath;
	ImageView imgView;
	public ProgressDialog pd;
	/**
	 * Image to upload; it starts as a parsed empty URI and is replaced only by a non-cancelled
	 * pick or capture result.
	 */
	private Uri selectedImageUri = Uri.parse("");
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
	 * gallery pick (1) from a camera capture (2).
	 */
	private final int PICK_IMAGE = 1;
	private final int CAPTURE_IMAGE = 2;
	/**
	 * Filled in order by the chain: sessionId by loginTask, albumId by albumIdTask and
	 * quadeviaImageUrl by uploadTheImageToQuadevia; title and caption are set at submit, and all
	 * five are read by moveImageToSmugMug.
	 */
	public String sessionId = "";
	public String albumId = "";
	public String quadeviaImageUrl = "";
	public String imageTitle = "";
	public String imageCaption = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Log.d("D", "SmugMugDebug SmugMugActivity.onCreate reached");
		
		setContentView(R.layout.smugmug_upload);
		
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
    	// Custom action bar layout depends on the device type
        if (MainActivity.isTablet) {
	        actionBar.setCustomView(R.layout.actionbar_custom_view_web); 
	    } else { 
    	    actionBar.setCustomView(R.layout.actionbar_custom_view_web_phone);
        }
        
        // The back button in the custom layout closes this screen.
        final ImageButton Back = (ImageButton) findViewById(R.id.backButton);
        Back.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish();
        	}
        });
        
        imgView = (ImageView)findViewById(R.id.imageForUpload);
     // Take photo button listener
        final Button uploadCamera = (Button) findViewById(R.id.uploadCamera);
        
        uploadCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
            	Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        		// setImageUri runs at click time, so each capture gets a fresh MediaStore row, and
        		// imgPath points at it before the camera starts.
        		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
            }
        });
        
        final Button uploadGallery = (Button) findViewById(R.id.uploadGallery);
        
        uploadGallery.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
            public void onClick(View v) {
            	Log.d("D", "SmugMugDebug upload image button clicked");
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,""), PICK_IMAGE);
            }
        });

        Log.d("D", "SmugMugDebug SmugMugActivity.onCreate returning");
	}
	
	/**
	 * Inserting empty ContentValues creates a new row among external images and returns its
	 * content URI, or null if the insert fails; the URI is also kept in imgPath for
	 * onActivityResult.
	 */
	public Uri setImageUri() {
	    // Reserve a MediaStore entry for the camera to write into
	    final Uri imgUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
	    Log.d("D", "SmugMugDebug setImageUri uri=" + imgUri);
	    this.imgPath = imgUri;
	    return imgUri;
	}

	public static SmugMugActivity getInstance(){
	    return instance;
	}

	public Uri getImagePath(){
	    return imgPath;
	}

	/**
	 * Closes the progress dialog if one exists; any exception from dismiss is logged and
	 * swallowed, so the error paths in the tasks cannot throw from here.
	 */
	private void dismissProgress() {
	    try {
	        if (pd != null) pd.dismiss();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * A non-cancelled result sets selectedImageUri and previews it, and every call, cancelled or
	 * not, binds the submit button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);
		if(resultCode == RESULT_CANCELED) 
		{
			Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult result is USER_CANCELED");
		}
		else 
		{
			if (requestCode == PICK_IMAGE)
			 {
				   // Get the url from data
				   selectedImageUri = data.getData();
				   Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult requestCode is PICK_IMAGE selectedImageUri=" + selectedImageUri.toString());
				   imgView.setImageBitmap(decodeFile(selectedImageUri));
			}
			else if (requestCode == CAPTURE_IMAGE)
			{
				// Get the url from data
				   
					if (data == null) 
					{
						Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult data null from capture, generating URI");
						// Camera apps given EXTRA_OUTPUT may return no intent; the URI reserved by
						// setImageUri is then used instead.
						selectedImageUri = getImagePath(); //URI is saved in member, not in data when returned from camera
					}
					else
					{
						Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResponse data not null, getting URI from data");
						selectedImageUri = data.getData();
					}
					Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult requestCode is CAPTURE_IMAGE selectedImageUri=" + selectedImageUri.toString());
					// decodeFile returns null on failure, which clears the preview instead of
					// throwing.
					imgView.setImageBitmap(decodeFile(selectedImageUri));
			}
			else
			{
				Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult default case");
				// Request codes other than the two above are handed to ActionBarActivity.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		
		
		// The listener is attached here rather than in onCreate, so submit does nothing until the
		// first picker or camera result returns; setOnClickListener replaces any earlier listener,
		// so repeated results leave a single handler.
		Button submitButton = (Button) findViewById(R.id.submitImage);
		
		submitButton.setOnClickListener(new View.OnClickListener() {

		     @Override
		     public void onClick(View v) {
		    	Log.d("D", "SmugMugDebug submitButton clicked, starting loginTask");
	   	        EditText imageTitleField = (EditText) findViewById(R.id.imageTitle);
	   	        EditText imageCaptionField = (EditText) findViewById(R.id.imageCaption);
	   	        // Title and caption are captured at click time into fields that moveImageToSmugMug
	   	        // later URL-encodes.
	   	        imageTitle = imageTitleField.getText().toString();
	   	        imageCaption = imageCaptionField.getText().toString();
	   	        // A failure while building or showing the dialog is ignored and the chain still
	   	        // starts; pd may then be null, which dismissProgress checks for.
	   	        try
	   	        {
	   	        	pd = new ProgressDialog(SmugMugActivity.getInstance());
			        pd.setIndeterminate(true);
			        pd.setCancelable(false);
			        pd.setMessage("Uploading Image...");
			        pd.show();
	   	        }
	   	        catch(Exception e){}
	   	        // Starts the chain; each later task is launched from the previous task's
	   	        // onPostExecute.
	   	        new loginTask().execute();
	   		 										
		     }
		});
		
		Log.d("D", "SmugMugDebug SmugMugActivity.onActivityResult returning");
	}
	
	/**
	 * Opens the URI through the ContentResolver and decodes it at full size. Any Exception, or an
	 * OutOfMemoryError, which needs its own catch because it is not an Exception, yields null. The
	 * finally block closes the stream whenever it was opened.
	 */
	public Bitmap decodeFile(Uri uri){
	    InputStream is = null;
	    try {
	        is = getContentResolver().openInputStream(uri);
	        return BitmapFactory.decodeStream(is); }

	    catch (Exception ex) { 
		    Log.d("D", "SmugMugDebug exception in decodeFile");
		    ex.printStackTrace();
		    return null; 
	    }

	    catch (OutOfMemoryError ex) {
		    Log.d("D", "SmugMugDebug out of memory in decodeFile");
		    return null;
	    }

	    finally { if (is != null) { try { is.close(); } catch (Exception e) { } } }
	}
	
	/**
	 * Posts the selected image as multipart/form-data to the URL in smugMugQuadeviaUploadUrl and
	 * returns the response body, or null on any failure.
	 */
	private class uploadTheImageToQuadevia extends AsyncTask<Void, Void, String> 
	{

        @Override
        protected String doInBackground(Void... params) 
        {
        	Log.d("D", "SmugMugDebug uploadTheImageToQuadevia.doInBackground reached for file " + selectedImageUri);
        	
        	// Must match the boundary in the Content-Type header below: each part opens with two
        	// hyphens plus this string, and the body ends with two hyphens, the string and two
        	// more hyphens.
        	final String boundaryConstant = "----------V2ymHFg03ehbqgZCaKO6jy";
        	final String fileNameConstant = "image.jpg";
        	final String fileParamConstant = "file";
        	final String lineEnd = "\r\n";
        	final String twoHyphens = "--";
        	// 1 * 1024 * 1024 = 1048576 bytes, the largest chunk read from the image per call.
        	final int maxBufferSize = 1 * 1024 * 1024; 
        	int bytesRead;
            int bytesAvailable;
            int bufferSize;
            byte[] buffer;
            URL postUrl;
            HttpURLConnection connection;
            String resultString = ""; 

			try 
			{
				InputStream fileInputStream = (InputStream) getContentResolver().openInputStream(selectedImageUri);
				postUrl = new URL(getString(R.string.smugMugQuadeviaUploadUrl)); 
                // open connection 
                connection = (HttpURLConnection) postUrl.openConnection();   
                // allow inputs 
                connection.setDoInput(true);  
                // allow outputs 
                connection.setDoOutput(true);   
                // don't use a cached copy. 
                connection.setUseCaches(false);   
                // Connecting for longer than 10000 ms, or waiting more than 50000 ms for data,
                // throws into the catch, and the task returns null.
                connection.setConnectTimeout(10000); // 10 sec 
                connection.setReadTimeout(50000); // 50 sec 
  
                // Set HTTP method to POST. 
                connection.setRequestMethod("POST");  
  
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryConstant); 
  
                // write data 
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());  
                outputStream.writeBytes(twoHyphens + boundaryConstant + lineEnd); 
                // The single part is the form field "file", always labelled filename image.jpg and
                // type image/jpeg; the blank line written next separates these headers from the
                // raw bytes.
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileParamConstant + "\"; filename=\"" + fileNameConstant +"\"" + lineEnd); 
                outputStream.writeBytes("Content-Type: image/jpeg" + lineEnd); 
                outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd); 
  
                outputStream.writeBytes(lineEnd);  
                
                // Reads in chunks of at most 1 MiB until the end of the stream. The loop stops
                // when a read returns -1.
                bytesAvailable = fileInputStream.available(); 
                bufferSize = maxBufferSize;
                buffer = new byte[bufferSize]; 
  
                // Read file 
                bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
  
                // Example: a 2.5 MiB image takes at least three writes, since each read returns at
                // most 1048576 bytes.
                while (bytesRead > 0) 
                {   
                    outputStream.write(buffer, 0, bytesRead); 
                    bufferSize = maxBufferSize;
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
                } 
                outputStream.writeBytes(lineEnd);  
                outputStream.writeBytes(twoHyphens + boundaryConstant + twoHyphens + lineEnd); 
                // getInputStream sends the request and waits for the response; an HTTP error
                // status throws an IOException here, which leads to the catch.
                InputStream responseStream = connection.getInputStream();
                resultString = convertStreamToString(responseStream);
                fileInputStream.close();
                responseStream.close();
                outputStream.flush();
                outputStream.close();

			} catch (Exception e) {
				Log.d("D", "SmugMugDebug exception in uploadTheImageToQuadevia");
				e.printStackTrace();
				resultString = null;
			}
			Log.d("D", "SmugMugDebug uploadTheImageToQuadevia result " + (resultString == null ? "null" : resultString));
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug uploadTheImageToQuadevia.onPostExecute reached result=" + (result == null ? "null" : result));
		    try 
		    {
		    	// A null or non-JSON result throws JSONException here, so the chain stops and the
		    	// progress dialog is closed.
		    	JSONObject responseJSON = new JSONObject(result == null ? "" : result);
		    	// Expects JSON such as {"img_url": "..."}. The value is percent-decoded before it
		    	// is stored, and moveImageToSmugMug encodes it again as a query parameter. A
		    	// missing key makes getString throw, which takes the catch path.
		    	quadeviaImageUrl = URLDecoder.decode(responseJSON.getString("img_url"));
				new moveImageToSmugMug().execute(); // All good, move image to smugmug		    	
		    } 
		    catch (JSONException e) 
		    {	
	            Log.d("D", "SmugMugDebug JSON exception in uploadImageToQuadevia.onPostExecute");
	            e.printStackTrace();
	            dismissProgress();
	        }
		}
		
		 /**
		  * Reads line by line and joins the lines with no separators. An IOException mid-read
		  * returns what was read so far, and the stream is closed in every case.
		  */
		 private String convertStreamToString(InputStream is) 
		 {  
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));  
		    StringBuilder sb = new StringBuilder();  
		    String line = null;  
		    try {  
		        while ((line = reader.readLine()) != null) {  
		            sb.append(line);  
		        }  
		    } catch (IOException e) {  
		        e.printStackTrace();  
		    } finally {  
		        try {  
		            is.close();  
		        } catch (IOException e) {  
		            e.printStackTrace();  
		        }  
		    }  
		    return sb.toString();  
		}  
	}
	
	
	
	
	/**
	 * Asks the external upload endpoint to fetch the image from quadeviaImageUrl into albumId. Any
	 * failure is logged, and the dialog below then reports that the upload failed.
	 */
	private class moveImageToSmugMug extends AsyncTask<Void, Void, String> 
	{

        @Override
        protected String doInBackground(Void... params) 
        {
        	Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground reached quadevia URL=" + quadeviaImageUrl);
        	String externalUploadUrl;
        	try 
        	{
        		// Each of the five appended values is UTF-8 URL-encoded, so a title "My Pic"
        		// becomes Title=My+Pic and the image URL's own ':' and '/' become percent escapes.
        		externalUploadUrl = getString(R.string.smugMugExternalUploadUrl) + "&SessionID=" + URLEncoder.encode(sessionId, "UTF-8") + "&AlbumID=" + URLEncoder.encode(albumId, "UTF-8") + "&URL=" + URLEncoder.encode(quadeviaImageUrl, "UTF-8") + "&Caption=" + URLEncoder.encode(imageCaption, "UTF-8") + "&Title=" + URLEncoder.encode(imageTitle, "UTF-8");
        		Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground calling URL=" + getString(R.string.smugMugExternalUploadUrl));
        		HttpClient httpClient = new DefaultHttpClient(); 
        		HttpGet request = new HttpGet(externalUploadUrl);
				// BasicResponseHandler throws for any status of 300 or above, so only a 2xx
				// response reaches return "" and counts as success.
				httpClient.execute(request, new BasicResponseHandler());
				return "";
        	}
        	catch (Exception e) {
	            Log.d("D", "SmugMugDebug moveImageToSmugMug.doInBackground exception");
	            e.printStackTrace();
	        }
        	
			// A null result makes onPostExecute show the failure message.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug moveImageToSmugMug.onPostExecute() reached");
			try {
				pd.dismiss();
			} catch (Exception e) {
				Log.d("D", "SmugMugDebug moveImageToSmugMug.onPostExceute exception dismissing dialog");
				e.printStackTrace();
			}
			// The dialog uses the static instance as its Context, and any non-null result selects
			// the success message.
			AlertDialog.Builder builder = new AlertDialog.Builder(SmugMugActivity.getInstance());
			builder.setMessage(result != null ? "Image Uploaded successfully! Thanks for sharing!" : "Could not upload image")
			       .setCancelable(true)
			       .setPositiveButton(Translator.getInstance().confirmOK, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.dismiss();
			                dialog.cancel();
			           }
			       });
			
			builder.show();

		}

	}

	/**
	 * Fetches the album list for the current session and picks the album to upload into.
	 */
	private class albumIdTask extends AsyncTask<Void, Void, String> {
 
		@Override
		protected String doInBackground(Void... params) {
			String jsonReturn = "";
			try
			{
				// timeout(0) disables the Jsoup timeout, so the request can wait indefinitely, and
				// ignoreContentType lets a JSON body through. On IOException jsonReturn stays "",
				// which makes the JSON parse in onPostExecute throw and close the dialog.
				jsonReturn = Jsoup.connect(getString(R.string.smugMugAlbumIdUrl) + "&APIKey=YOUR_SMUGMUG_API_KEY&SessionID=" + sessionId)
					    .timeout(0)
					    .ignoreContentType(true)
					    .execute()
					    .body();
				
				Log.d("D", "JSON return = " + getString(R.string.smugMugAlbumIdUrl));
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return jsonReturn;
		}
 
		@Override
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug albumIdTask 1007 result = " + result.toString());
			try {
				// Expects a shape such as
				// {"Albums":[{"id":..,"Title":..,"Category":{"Name":..}}]}; a missing Albums key,
				// id or Title throws JSONException.
				JSONObject jObj = new JSONObject(result);
				JSONArray albumArray = (JSONArray) jObj.get("Albums");
				JSONObject ainfo;
				String aId2="";
				
				for (int k=0; k < albumArray.length(); k++ )
				{
					ainfo =  (JSONObject) albumArray.get(k);
					
					String aId = ainfo.getString("id");
					String Title = ainfo.getString("Title");
					
					// Example: an album titled "Photo Upload" whose Category Name contains "Do Not
					// Delete" matches. When several albums match, the last one in the array wins,
					// because aId2 is overwritten.
					if (Title.contains("Upload"))
					{
						Log.d("D", "144487 \"Upload\" " + Title + " aId = " + aId + " ainfo = " + ainfo.toString());
						
						// An album without a Category object or Name throws inside this inner try
						// and is skipped without stopping the loop.
						try{
							JSONObject cinfo = (JSONObject) ainfo.get("Category");
							String Category = cinfo.getString("Name");
							if (Category.contains("Do Not Delete"))
							{
								Log.d("D", "144487 This is the right gallery to upload to! " + Category);
								aId2=aId;
							}
						}
						catch (Exception e)
						{}
					}		
				}
				
				// An empty Albums array skips this read and goes to the no-match branch below.
				if (albumArray.length() > 0)
				{
					ainfo = (JSONObject) albumArray.get(0);
					ainfo.getString("id");
				}
				// A match sets albumId and starts the upload. With no match, the progress dialog
				// is cancelled and an "Invalid Access" alert ends the chain.
				if (aId2 != "")
				{
					albumId = aId2;

				    Log.d("D", "SmugMugDebug Have correct album id for Do Not Delete/Upload, albumId = " + albumId);
					new uploadTheImageToQuadevia().execute();
				}
				else
				{
					pd.cancel();
					AlertDialog.Builder builder = new AlertDialog.Builder(SmugMugActivity.this);
				    builder.setMessage("Could not upload image, Invalid Access");
				    AlertDialog alertDialog = builder.create();
				    
				    alertDialog.show();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgress();
			}
		}
 
	}
	
	/**
	 * Logs in with the stored paper name and sub-layout, then stores the returned session id for
	 * the later steps.
	 */
	private class loginTask extends AsyncTask<Void, Void, String> {
		 
		@Override
		protected String doInBackground(Void... params) {
			String jsonReturn = "";
			// The paper name comes from preferences named after SplashActivity's simple class name
			// and the sub-layout from "enter2"; both default to "".
			SharedPreferences mainPrefs = getSharedPreferences(
					SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			SharedPreferences enter2Prefs = getSharedPreferences("enter2",
					Context.MODE_PRIVATE);
			String paperName = mainPrefs.getString("paperName", "");
			String subLayout = enter2Prefs.getString("sub_layout_name", "");
			Log.d("D", "PAPERNAME = " + paperName + " subLayout = " + subLayout);

			// An empty sub-layout falls back to "1.0.a" before the request is built.
			if (subLayout.equals(null) || subLayout.equals(""))
				subLayout = "1.0.a";
			
			try
			{
				
				jsonReturn = Jsoup.connect(getString(R.string.smugMugLoginUrl) + "?psetup=" + paperName + "&sub_layout_name=" + subLayout)
				    .timeout(0)
				    .ignoreContentType(true)
				    .execute()
				    .body();
				 
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			// Returns "" when the request fails, so onPostExecute receives a non-null string
			// either way.
			return jsonReturn;
		}
 
		@Override
		protected void onPostExecute(String result) {
			Log.d("D", "SmugMugDebug loginTask 1007 result = " + result.toString());
			try {
				// Expects {"Login":{"Session":{"id":"..."}}}; a missing level or an empty body
				// throws JSONException, which closes the dialog and stops the chain.
				JSONObject jObj = new JSONObject(result);
				JSONObject jErr = (JSONObject) jObj.getJSONObject("Login");
				JSONObject jSess = jErr.getJSONObject("Session");
				String id = jSess.getString("id");
				sessionId = id;
				
				// The album lookup starts only after sessionId is set, because albumIdTask sends
				// it in its URL.
				new albumIdTask().execute();
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgress();
			}
		}
 
	}


}
