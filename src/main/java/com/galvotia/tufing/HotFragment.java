/*
 * Shows a scrolling list of posts that arrive as JSON, taken either from a SQLite cache or from a
 * remote endpoint, and builds a card of views for each item with voting, saving, sharing, image
 * and video actions. onCreateView counts the cached rows for the current options value. If any
 * exist it renders them through get_data_from_db; otherwise it shows a progress bar and fetches
 * with get_hot_tuff. display_data rebuilds both card containers, stores site responses with
 * insert_data_to_db, and then calls get_new_stories to compare the newest server id with the
 * cached one. Every request shares the params field, so a later put replaces an earlier value for
 * the same key. Downloaded images are cached as files named after the last URL segment, and
 * deleteDir trims them before each refresh.
 */
package com.galvotia.tufing;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields are shared by the lifecycle method, the click listeners and the HTTP
 * callbacks. Those callbacks check getActivity() before touching views because they can arrive
 * after the fragment is detached.
 */
public class HotFragment extends SherlockFragment  {
	
	/**
	 * Fixed absolute path of the database file, which is opened directly with openDatabase each
	 * time it is needed. insert_data_to_db keeps the sharing table at one row per options value,
	 * holding the raw JSON and its newest id.
	 */
	private static final String  DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "sharing";
	public View hotview;
	/**
	 * One request parameter set reused by every request. Keys put by one caller, such as vote_is
	 * and tuf_id from vote_update, stay in it and are sent with later requests until replaced.
	 */
	RequestParams params = new RequestParams();
	/**
	 * Incremented once for each item without an inline image, without a video, or with descrip2 of
	 * one character or less. It also goes up on each WebView onPageFinished and each
	 * ImageDownloader completion.
	 */
	public int dialog_hide = 0;
	/**
	 * Sent as the access_token value with every request, set once in onCreateView.
	 */
	private final String access_token_val = "YOUR_ACCESS_TOKEN";
	/**
	 * Counts writeFileToInternalStorage calls that finish without an exception, whether or not a
	 * new file was written.
	 */
	public int img_cnt=0;
	final Handler handler = new Handler();
	public  boolean isImageFitToScreen;
	
	/**
	 * Pull-to-refresh wrapper around the card list; its refresh listener starts
	 * get_new_tuff_data(0).
	 */
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	/**
	 * Passed as txt_vote for the non-vote fetches. get_hot_tuff reads txt_vote only when typee is
	 * "vote", so it is not read on those paths.
	 */
	public TextView click_vote_text_view;
	/**
	 * Timer created with the fragment and cancelled in onDestroy.
	 */
	Timer t = new Timer();
	TimerTask mTimerTask;
	/**
	 * Number of cached rows for options, read once in onCreateView. A value above zero selects the
	 * cache path instead of a network fetch.
	 */
	private int icount=0;
	/**
	 * Set by the pull gesture. display_data and the fetch failure handler clear it after ending
	 * the refresh animation, so each pull is completed once.
	 */
	public boolean pulltorefresh=false;
	/**
	 * True until View More is first pressed. The first press reveals the hidden container of items
	 * from index 15 onward; later presses open the site in a browser.
	 */
	public boolean view_more_app=true;
	/**
	 * Server action name and also the key of the cached rows. It defaults to get_hot and is
	 * replaced by the "options" argument when arguments are supplied.
	 */
	public String options="get_hot";
	/**
	 * Holds the most recently created WebView. Each item with embedded HTML overwrites it.
	 */
	public WebView webview;
	/**
	 * This lint suppression annotates the hide_layout field declared below it.
	 */
	@SuppressLint("SdCardPath")
	
    LinearLayout hide_layout;
    SQLiteDatabase dbe;
    ProgressBar mProgress;
    /**
     * uid is sent as add_by and vote add_by. howtooshow switches to "no" once the how-to dialog's
     * Yes is pressed, which stops this instance from offering the dialog again.
     */
    public String picassa_url = "",total_points="0",uid="0",howtooshow="yes";
   
	/**
	 * Inflates the layout, applies arguments, and wires the points header, View More and
	 * pull-to-refresh. It then counts cached rows to choose between rendering stored JSON and
	 * fetching from the server.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
			hotview = inflater.inflate(R.layout.hot_activty, container, false);
			 Bundle bundle = this.getArguments();
			 if (bundle != null)
			 {
				 // When a bundle is present it must carry a "howtostatus" string, because the
				 // check below calls equalsIgnoreCase on it and a null would throw.
				 options = bundle.getString("options");
				 total_points = bundle.getString("datas");
				 uid = bundle.getString("uid");
				 if(bundle.getString("howtostatus").equalsIgnoreCase("yes") && howtooshow.equalsIgnoreCase("yes"))
				 {
					 howto_show();
				 }
				 
			 }
			TextView total_points_view = (TextView) hotview.findViewById(R.id.total_points);
			total_points_view.setText("Your Total Points : "+total_points);
			LinearLayout total_points_layout = (LinearLayout)hotview.findViewById(R.id.total_points1);
			
			total_points_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switches the activity's action bar to navigation item 5.
					getActivity().getActionBar().setSelectedNavigationItem(5);
				}
			});	
			hide_layout =new LinearLayout(getActivity());
			hide_layout.setVisibility(View.GONE);		
			hide_layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams sub_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		    hide_layout.setLayoutParams(sub_layoutParams);
		  
			Button view_more = (Button) hotview.findViewById(R.id.view_more);
				view_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Two-step button. For example, the first press makes hot_tuff_more
						// visible and relabels the button; a second press launches a browser at a
						// page chosen by options.
						if(view_more_app)
						{
							LinearLayout headLayout_more = (LinearLayout) hotview.findViewById(R.id.hot_tuff_more);
							headLayout_more.setVisibility(View.VISIBLE);
							view_more_app=false;
							((Button)hotview.findViewById(R.id.view_more)).setText("View More in Site..");
						}
						else
						{
							// get_hot opens the site's main page; any other options value opens
							// the new-items page.
							if(options.equalsIgnoreCase("get_hot"))
							{	
								Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://newsapp.example/"));
								startActivity(browserIntent);
							}
							else
							{	
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://newsapp.example/new/"));
							startActivity(browserIntent);
							}
						}
					}
				});
				
				  try{
					   mPullRefreshScrollView = (PullToRefreshScrollView) hotview.findViewById(R.id.hot_scroll);
	            //Set a listener to be invoked when the list should be refreshed.
				    mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						  // Marks the refresh as pull-driven so its completion is signalled later.
						  // Passing 0 makes get_hot_tuff display the response rather than only
						  // store it.
						  pulltorefresh=true;
                        	  get_new_tuff_data(0);    
					}
				
				});
				mScrollView = mPullRefreshScrollView.getRefreshableView();
				 } catch (SQLiteException e) { }
				 
				 // Any exception from the database count or the request setup ends in a single
				 // connection-error toast.
				 try{
					 try{
						 // Counts cached rows for options. The database is closed whether the
						 // query succeeds or fails, and on failure icount stays 0, so a network
						 // fetch follows.
						 dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
						 try{
							Cursor crstatus =  dbe.rawQuery("SELECT count(*) FROM "+TABLE_NAME+" where options=?", new String[]{options});
							crstatus.moveToFirst();
							icount = crstatus.getInt(0);
							crstatus.close();
							dbe.close();
						 }catch (SQLiteException e) {
							 dbe.close();
						 } 	 
						}catch (SQLiteException e) {
							 dbe.close();
						 } 
				// Token and add_by are set once here and kept in params for every later request
				// from this fragment.
				params.put("access_token", access_token_val);
				params.put("add_by", uid);
				
				 // With a cached row the stored JSON is drawn at once. Without one, the progress
				 // bar shows and View More stays hidden until get_hot_tuff succeeds and reveals
				 // it.
				 if(icount>0)
			  	 {
				params.put("action", options);					
				get_data_from_db();
			  	}
			  	else
			  	{
			  	  mProgress = (ProgressBar)hotview.findViewById(R.id.hot_prgress);
			  	  mProgress.setVisibility(View.VISIBLE);
			  	  view_more.setVisibility(View.GONE);
				  params.put("action", options);					
				  // typee "hot" with last id 0 means the response is rendered and then stored by
				  // display_data.
				  get_hot_tuff("hot",click_vote_text_view,0);
			  	}
				
					 }catch(Exception e)
					 {
						Toast.makeText(getActivity().getApplicationContext(), "Error in Connection", Toast.LENGTH_LONG).show(); 
					 }
			return hotview;
	}
	 // ======== To Validate Network Connection =========//
    public boolean isNetworkAvailable(Context context) {
    	 // Returns true only when an active network exists and reports itself connected; no active
    	 // network gives false.
    	 ConnectivityManager cm = (ConnectivityManager) context
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
         return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
       }
	  /**
	   * onPreExecute runs on the UI thread and redraws the cached data first. doInBackground then
	   * calls get_new_stories, which only starts an asynchronous request and returns.
	   */
	  public void get_new_stories_bg() {
	         new AsyncTask<Void, Void, String>() {
	                    @Override
	                   protected void onPreExecute() {
	                	 	get_data_from_db();
	                     }

	                    @Override
	                  protected String doInBackground(Void... params) {
	                	 get_new_stories();
							return "";
	                    }
	                 
	                    @Override
	                    protected void onPostExecute(final String responsee) {
	                    
	                    }
	            }.execute(null, null, null);
	     }
	  
	  /**
	   * Offers the help screen. Yes jumps to navigation item 8 and clears howtooshow; "No Need !"
	   * just closes the dialog.
	   */
	  public void howto_show() {
		  AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
	      alertbox.setTitle("How To Use");
	      alertbox.setMessage("Are you interest in read how to use this app? ");
	      alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface arg0, int arg1) {
	            	 getActivity().getActionBar().setSelectedNavigationItem(8);
	            	 howtooshow = "no";
	             }
	      });
	      alertbox.setNeutralButton("No Need !", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface arg0, int arg1) {
	            
	          }
	   });
	   alertbox.show();
	}
	/*****************************************/
	/*********** download Image **************/
	/*****************************************/
      public void display_image(final String img_urll, final ImageView imageView)
      {   
    	// URLs of one character or less after trimming are skipped. Picasso then loads the image
    	// into imageView, scaled to the view's size by fit(), with the load drawable as both
    	// placeholder and error image.
    	if(img_urll.trim().length()>1)
  		{
			    try{
			    	Picasso.with(getActivity().getApplicationContext())
			    	  .load(img_urll)
			    	  .placeholder(R.drawable.load)//show place holder image till image is loaded.
			    	  .error(R.drawable.load)//if unable to load due to errors, then show image as in error
			    	  .fit()
			    	  .into(imageView,new com.squareup.picasso.Callback() {
					
					@Override
					public void onSuccess() {
						// After a successful load a new thread runs setupShareIntent, so
						// compressing the shown bitmap to PNG does not run on the main thread.
						// Exceptions there are only printed.
						final Thread thread = new Thread() {
				            @Override
				            public void run() {
				                try {
				                    setupShareIntent(imageView,img_urll);
				                } catch (Exception e) {
				                    e.printStackTrace();                    
				                }
				            }
				        };          
				        thread.start();
					}
					
					@Override
					public void onError() {
						
					}
				});
			    }
			    catch(OutOfMemoryError e){ }
  		}		
      }
      
      @Override
 	 public void onDestroy(){
 		 super.onDestroy();
 		 Thread.currentThread().interrupt(); 
 		 // Cancels the timer so its thread does not outlive the fragment.
 		 t.cancel();
 	 }	
      
      /**
       * Saves the image currently shown to a local file, then makes a tap open that file in an
       * image viewer. bmpUri is null when nothing was saved.
       */
      public void setupShareIntent(ImageView imageView,final String urll) {
          // Fetch Uri for Bitmap   
    	 final Uri bmpUri = getLocalBitmapUri(imageView, urll);  
         imageView.setOnClickListener(new View.OnClickListener() {        
              public void onClick(View v) {
                 // Construct a ViewPhoto Intent
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(bmpUri, "image/*");
                    startActivity(intent);
              }
          });     
      }
      
      /**
       * The file name is the URL's last path segment. openFileOutput writes into getFilesDir,
       * which is the same directory used to build the File, so the returned Uri points at the
       * written PNG. The result is null when the drawable is not a BitmapDrawable or the write
       * fails.
       */
      public Uri getLocalBitmapUri(ImageView imageView,String urll) {
          // Extract Bitmap from ImageView drawable
          Uri bmpUri = null;
          try {
        	String fileName = get_filename_from_url(urll);
      		File cacheDir = getActivity().getApplicationContext().getFilesDir();
     		String path = cacheDir.getPath()+"/"+fileName;
     		File file = new File(path);
     		try{
      		if (imageView.getDrawable() instanceof BitmapDrawable) {              
              Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();          
              FileOutputStream out =  getActivity().getApplicationContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
 			  // PNG is lossless, so the quality value 90 has no effect on the output.
 			  bmp.compress(Bitmap.CompressFormat.PNG, 90, out);               
 			  out.close();               
              bmpUri = Uri.fromFile(file);
          }
           
     		}catch(OutOfMemoryError e){}
          }
          catch (IOException e) {
              e.printStackTrace();
          }
          return bmpUri;
      }
    
	
	/*****************************************/
	/****Fetch data from database if exist****/
	/*****************************************/
    	public void get_data_from_db()
		 {
    	 	// Reads the stored JSON for options and renders it with "fromdb", so display_data does
    	 	// not write it back. With no row, moveToFirst fails, getString throws, and the catch
    	 	// closes the database without drawing anything.
    	 	SQLiteDatabase dbe_get = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	    	    	 try{ 
	  					Cursor crmyshares =  dbe_get.rawQuery("SELECT shares  FROM "+TABLE_NAME+" where options=?",new String[]{options});
	  					crmyshares.moveToFirst();
	  					String datas = crmyshares.getString(0);
	  					crmyshares.close();
	  					dbe_get.close();
	  					  		    	
	  			    	try{
	  			    	display_data(datas,"fromdb");
	  			    	}catch(OutOfMemoryError e){ }  
				 	}
					catch (Exception e) { 
						dbe_get.close();
					}
    	 
		 }
		
	/*****************************************/
	/****Store json data in the database****/
	/*****************************************/
    	 public void insert_data_to_db(String datas,int last_tuff_id)
    			 {
    		 		// Keeps one row per options value. The first call inserts and later calls
    		 		// update shares and last_tuff_id in place.
    		 		SQLiteDatabase dbe_insert = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    			    	    	 try{ 
    								Cursor crstatus =  dbe_insert.rawQuery("SELECT count(*) FROM "+TABLE_NAME+" where options=?", new String[]{options});
    								crstatus.moveToFirst();
    								int chk_count = crstatus.getInt(0);
    								
    								// sqlEscapeString wraps the JSON in single quotes and doubles
    								// any quotes inside it, so it can be placed into the SQL text
    								// as a literal. The id and options are bound as arguments.
    								String ins_datas = DatabaseUtils.sqlEscapeString(datas);
    								
    			    	    		 if(chk_count<=0){
    			    	   			dbe_insert.execSQL("INSERT INTO "+TABLE_NAME+"(shares,last_tuff_id,options) Values ("+ins_datas+",?,?);", new Object[]{String.valueOf(last_tuff_id), options});
    			    	    		 }else{
    			    	    			 dbe_insert.execSQL("UPDATE "+TABLE_NAME+" SET shares="+ins_datas+",last_tuff_id=? where options=?;", new Object[]{last_tuff_id, options});
    			    	    		 }
    			    		   dbe_insert.close();	  		    	
    			    	   
    						}catch (Exception e) { 
    							dbe_insert.close();
    						} 
    			    	  
    				}
		 
	/*****************************************/
	/********** Fetch data from jsoon *********/
	/*****************************************/
	 public void get_hot_tuff(final String typee, final TextView txt_vote,final int last_tuff_id){
		 	// Both vote and feed requests go through here, and id_only "no" asks for the full item
		 	// list. For example, typee "hot" with last_tuff_id 120 stores the response under id
		 	// 120 without redrawing, while 0 draws it.
		 	params.put("id_only","no");			 
		 	// Builds the loopj client with its first flag false and the standard HTTP and HTTPS
		 	// ports 80 and 443.
		 	AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		    client.get(Server.url("https://www.newsapp.example/developers/generic.php"),
		    params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String response) {
		    	// The response can arrive after the fragment is detached, and getActivity() is
		    	// then null, so nothing is touched.
		    	if (getActivity() == null) return;
		    		
		    	  if(typee.equalsIgnoreCase("vote"))
	        		{
	    			// The body of a vote response is shown as-is in brackets, so a reply of 12
	    			// reads "[ 12 ]".
	    			txt_vote.setText("[ "+response+" ]");
	    			Toast.makeText(getActivity().getApplicationContext(), "Vote Updated", Toast.LENGTH_LONG).show();
	        		}else{
		    		JSONObject object;
		    		try {
					object = new JSONObject(response.trim());
					String resp = object.getString("response");
					
					//displaying error response
					if (resp.equalsIgnoreCase("data found")) {
					 // Only the text "data found" in the response field, in any letter case,
					 // counts as success. Any other value is shown to the user in herr_msg.
					 if(last_tuff_id!=0) { insert_data_to_db(response,last_tuff_id); }
					 else {
							display_data(response,"fromsite");
							Button view_more = (Button) hotview.findViewById(R.id.view_more);
							view_more.setVisibility(View.VISIBLE);
							mProgress = (ProgressBar)hotview.findViewById(R.id.hot_prgress);
							mProgress.setVisibility(View.GONE);  
					 }
					} else {
						TextView err_msg = (TextView)hotview.findViewById(R.id.herr_msg);
						Button view_more = (Button) hotview.findViewById(R.id.view_more);
						mProgress = (ProgressBar)hotview.findViewById(R.id.hot_prgress);
						err_msg.setVisibility(View.VISIBLE);
						err_msg.setText(resp);
						view_more.setVisibility(View.GONE);
						mProgress.setVisibility(View.GONE);
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		}
		    }
		   @Override
		    public void onFailure(int statusCode, Throwable error, String content)
		    {
		    	if (getActivity() == null) return;
		    	// Ends the pull animation on failure as well, so the list does not stay stuck in
		    	// the refreshing state.
		    	if(pulltorefresh)  { mPullRefreshScrollView.onRefreshComplete();
		    	pulltorefresh=false; }
		    	
		    	// 404 and 500 get specific messages. Any other status, including a failure with no
		    	// HTTP response, is reported as a connection problem.
		    	if(statusCode == 404){
		    		Toast.makeText(getActivity().getApplicationContext(), "Requested resource not found", Toast.LENGTH_LONG).show();
		    	}else if(statusCode == 500){
		    		Toast.makeText(getActivity().getApplicationContext(), "Something went wrong at server end", Toast.LENGTH_LONG).show();
		    	}else{
		       Toast.makeText(getActivity().getApplicationContext(), "Kindly check your mobile data connection", Toast.LENGTH_LONG).show(); 
		    	}
		    }
		 });
	}

	/*****************************************/
	/******Fetch new stories*****/
	/*****************************************/	
	protected void get_new_stories() {
	 	// Asks the server for the newest item id only, then compares it with the last_tuff_id
	 	// stored for options. id_only stays "yes" in params until get_hot_tuff sets it back to
	 	// "no".
	 	params.put("id_only","yes");	
	 	params.put("action", options);
			 	AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
			    client.get(Server.url("https://www.newsapp.example/developers/generic.php"),
			    params, new AsyncHttpResponseHandler() {
			    @Override
			    public void onSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response.trim());
						String last_tufid = object.getString("response");
						int last_tuff_id = Integer.parseInt(last_tufid);
						int current_last_tuff_id = 0;
				
					    // With no cached row, getInt throws, the catch closes the database, and
					    // current_last_tuff_id stays 0.
					    SQLiteDatabase dbe_get = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		    	    	try{ 
		  					Cursor crmyshares =  dbe_get.rawQuery("SELECT last_tuff_id  FROM "+TABLE_NAME+" where options=?",new String[]{options});
		  					crmyshares.moveToFirst();
		  					current_last_tuff_id = crmyshares.getInt(0);
		  					crmyshares.close();
		  		    	    dbe_get.close();	  			    	  
						}catch (Exception e) { 
							dbe_get.close();
						}

						// A refetch happens only when a cached row exists and its id differs. For
						// example, server 120 against stored 118 calls get_new_tuff_data(120),
						// which stores the new list silently, while a stored 0 never triggers one.
						if(last_tuff_id!=current_last_tuff_id && current_last_tuff_id!=0)
						{ get_new_tuff_data(last_tuff_id);  }
						
	
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
			    }
			   @Override
			    public void onFailure(int statusCode, Throwable error, String content)
			    {
			    }
			 });
	}

	/*****************************************/
	/********display Data and json tuff*******/
	/*****************************************/
	public void display_data(String result,String from)
	{
		 // Builds one card per element of the "tuf" array. Both containers are cleared first, so
		 // repeated calls replace the list instead of appending to it.
		 LinearLayout headLayout = (LinearLayout) hotview.findViewById(R.id.hot_tuff);
		 LinearLayout headLayout_more = (LinearLayout) hotview.findViewById(R.id.hot_tuff_more);
		 headLayout.removeAllViews();
		 headLayout_more.removeAllViews();
		
			JSONObject object;
			try {
				String last_tufid = "0";
				object = new JSONObject(result.trim());
				JSONArray tuff_val = object.getJSONArray("tuf");
						
				// Every item must carry all the keys read below. getString throws JSONException
				// for a missing key, which stops the remaining items and skips the storing and
				// refresh steps after the loop.
				for(int i=0; i < tuff_val.length(); i++) 
				{
					JSONObject object1 = tuff_val.getJSONObject(i);
					
						LinearLayout main_layout =new LinearLayout(getActivity());
						main_layout.setBackgroundResource(R.drawable.shape);
						 
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						layoutParams.setMargins(5, 5, 5, 5);
						main_layout.setOrientation(LinearLayout.VERTICAL);
						main_layout.setLayoutParams(layoutParams);
						
						LinearLayout first_layout =new LinearLayout(getActivity());
						LinearLayout first_layout1 =new LinearLayout(getActivity());
						first_layout1.setBackgroundResource(R.drawable.title_header);
						 
						LinearLayout middle_layout =new LinearLayout(getActivity());
						LinearLayout middle_layout1 =new LinearLayout(getActivity());
						middle_layout1.setBackgroundResource(R.drawable.middle_layout);
						
						LinearLayout last_layout =new LinearLayout(getActivity());
						last_layout.setBackgroundColor(getResources().getColor(R.color.btm_layout_bg));
						LinearLayout bottom_layout =new LinearLayout(getActivity());  
						LinearLayout bottom_layout_first =new LinearLayout(getActivity());  
						
						LinearLayout.LayoutParams sub_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						LinearLayout.LayoutParams sub_layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						sub_layoutParams1.setMargins(10, 10, 10, 10);
						LinearLayout.LayoutParams wrap_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						
						LinearLayout.LayoutParams btm_first_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
						LinearLayout.LayoutParams imglayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				
						first_layout.setOrientation(LinearLayout.VERTICAL);
						first_layout.setLayoutParams(sub_layoutParams1);
						 
						first_layout1.setOrientation(LinearLayout.VERTICAL);
						first_layout1.setLayoutParams(sub_layoutParams);
						 
						middle_layout.setOrientation(LinearLayout.VERTICAL);
						middle_layout.setLayoutParams(sub_layoutParams1);
						 
						middle_layout1.setOrientation(LinearLayout.VERTICAL);
						middle_layout1.setLayoutParams(sub_layoutParams);
						
						last_layout.setOrientation(LinearLayout.VERTICAL);
						last_layout.setLayoutParams(sub_layoutParams);
						bottom_layout.setOrientation(LinearLayout.HORIZONTAL);
						bottom_layout.setLayoutParams(sub_layoutParams);
						 
						bottom_layout_first.setOrientation(LinearLayout.HORIZONTAL);
						bottom_layout_first.setLayoutParams(btm_first_layoutParams);
						
			 			//json object access
						String tufid = object1.getString("tuf_id");
						// The first item's id is taken as the newest and is what gets stored as
						// last_tuff_id.
						if(i==0)
						{ last_tufid = tufid;}
						String title = object1.getString("title");
						String link = object1.getString("link");
						String domain_name = object1.getString("domain");
						String descrip1 = object1.getString("descript");
						String inline_img_src = object1.getString("img_inline");
						String inline_video_src = object1.getString("video_inline");
						String descrip2 = object1.getString("descript_main");
						String tuff_time = object1.getString("add_on");
						String addby = object1.getString("fullname");
						String category = object1.getString("tag");
						String more_url = object1.getString("share_url");
						String share_desc_img_src="";
						String hot_status = object1.getString("hot_status");
						String vote_count = object1.getString("vote_count");
						// The "More" link is rebuilt from the item id and its share_url value.
						more_url = "https://www.newsapp.example/tuf/"+tufid+"/"+more_url;
						
						 //title
						if(title.length()>0)
						{
						 TextView txt_title =new TextView(getActivity());
						 txt_title.setPadding(5, 0, 5, 0);
						 txt_title.setLayoutParams(wrap_layoutParams);
						 txt_title.setTextSize(20);
						 txt_title.setText(title);
						 txt_title.setTextColor(getResources().getColor(R.color.ttitle));
						 first_layout.addView(txt_title);
						 // A non-empty link makes the title itself open that link in a browser.
						 if(link.length()>0)
						 {
							  setmore_link(txt_title,link);
						 }
						 }
						 //domain_name
						 if(domain_name.length()>0)
						 {
							 TextView txt_domain_name =new TextView(getActivity());
							 txt_domain_name.setPadding(5, 0, 0, 5);
							 txt_domain_name.setLayoutParams(wrap_layoutParams);
							 txt_domain_name.setTextSize(16);
							 txt_domain_name.setClickable(true);
							 txt_domain_name.setMovementMethod(LinkMovementMethod.getInstance());
							 txt_domain_name.setText(domain_name);
							 txt_domain_name.setTextColor(getResources().getColor(R.color.tdomain));
							 first_layout.addView(txt_domain_name);
							 // The domain text opens a web address made from it with a scheme and
							 // a www host prefix.
							 setmore_link(txt_domain_name,"http://www."+domain_name);
						 }
						 //descrip1
						 if(descrip1.length()>0)
						 {
						 TextView txt_descrip1 =new TextView(getActivity());
						 txt_descrip1.setPadding(5, 0, 5, 0);
						 txt_descrip1.setLayoutParams(wrap_layoutParams);
						 txt_descrip1.setText(descrip1);
						 txt_descrip1.setTextSize(16);
						 txt_descrip1.setTextColor(getResources().getColor(R.color.desc_color));
						 middle_layout.addView(txt_descrip1);
						 }
						 //inline_img_src
						 if(inline_img_src.length()>0)
						 {
						 ImageView imageView = new ImageView(getActivity());
						 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						 imageView.setAdjustViewBounds(true);
						 imageView.setLayoutParams(imglayoutParams);
			 			 
						 // The cache file is named by the URL's last segment, so two URLs ending
						 // in the same name share one local file. An existing file is shown
						 // locally; otherwise the image is downloaded.
						 String imgname = get_filename_from_url(inline_img_src);
					     final String local_imgpath = "/data/data/com.galvotia.tufing/files/"+imgname;
						   
						   File local_img_chk = new File(local_imgpath);
					    if(local_img_chk.exists())
						   {
					        try {
						    set_local_image(local_imgpath,imageView);
						    }catch(OutOfMemoryError e){ }
						   }
						   else
						   { 
						   try{	 display_image(inline_img_src,imageView); } 
							   catch(OutOfMemoryError e){ }
						   }
						 middle_layout.addView(imageView);
						 
						 }else{dialog_hide++; }  
						 
						 //inline_video_src
						 if(inline_video_src.length()>0)
						 {
						 ImageView vimgView = new ImageView(getActivity());
						 vimgView.setScaleType(ImageView.ScaleType.FIT_XY);
						 vimgView.setAdjustViewBounds(true);
						 vimgView.setLayoutParams(imglayoutParams);
						 // The thumbnail background is chosen by a substring of the video URL;
						 // tapping it hands the URL to the video activity.
						 if(inline_video_src.contains("youtube")){
						 vimgView.setBackground(getResources().getDrawable(R.drawable.youtube));
						 }
						 else if(inline_video_src.contains("withfriendship")){
						 vimgView.setBackground(getResources().getDrawable(R.drawable.withfriendship));
						 }else{
						 vimgView.setBackground(getResources().getDrawable(R.drawable.other));
						 }
						 video_OnClick(vimgView,inline_video_src); 
						 middle_layout.addView(vimgView);
						 
						 }else{ dialog_hide++; }
						 
						 //descrip2
						 if(descrip2.length()>1)
						 {
							// Text containing iframe, embed or object tags in any letter case goes
							// into a WebView with JavaScript enabled. Everything else is split
							// into text and images below.
							if(descrip2.toLowerCase().contains("<iframe") || descrip2.toLowerCase().contains("<embed") || descrip2.toLowerCase().contains("<object"))
							{
							 webview = new WebView(getActivity()); 
							 webview.setLayoutParams(wrap_layoutParams);
							 WebSettings webSettings = webview.getSettings();
							 webSettings.setJavaScriptEnabled(true);
							 webview.setWebChromeClient(new WebChromeClient());
							 webview.setWebViewClient(new WebViewClient(){
							      @Override
							      public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
							      }
							      @Override
							      public void onPageStarted(WebView view, String url, Bitmap favicon) {
							      }
							      @Override
							      public boolean shouldOverrideUrlLoading(WebView view, String url) {
							       // Every navigation from inside the embedded content is handed
							       // to an external ACTION_VIEW activity. Returning true stops the
							       // WebView from loading it itself.
							       if (url != null) {
							           view.getContext().startActivity(
							                   new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							           return true;
							       } else {
							           return false;
							       }
							      }
							         @Override
							      public void onPageFinished(WebView view, String url) {
							          dialog_hide++;
							        }
							         
							  });
							
							 // An empty base URL and no history URL; descrip2 is loaded as UTF-8
							 // HTML.
							 webview.loadDataWithBaseURL("", descrip2, "text/html", "UTF-8", "");
							 middle_layout.addView(webview);
							}
							else
							{
									// Image URLs become ",#image#," markers and are collected in
									// order in a comma-joined imgval; other URLs become anchor
									// tags. For example, "See A now" with A ending in .png becomes
									// "See ,#image#, now", with im 1 and imgval A.
									List<String> extractedUrls = extractUrls(descrip2);
									 if(extractedUrls.size()>0)
									 {
									   String descr21 = descrip2;
									   String imgval = ""; int im = 0,lnk = 0;
									   for (String url: extractedUrls) 
									   {
							        	// The image test matches the extensions anywhere in the
							        	// lowercased URL, not only at its end.
							        	if(url.toLowerCase().contains(".jpg") || url.toLowerCase().contains(".jpeg") || url.toLowerCase().contains(".png") || url.toLowerCase().contains(".gif")){
							        	// replace changes every occurrence of the URL. A URL
							        	// listed twice turns both copies into markers on the first
							        	// pass, and the second pass still adds it to imgval, so
							        	// markers and entries stay equal in number.
							        	descr21 = descr21.replace(url, ","+ "#image#" +",");
							        	 if(im==0){ imgval = url; }else{ imgval += ","+url;} im++;
							        	}
							            else{
							            descr21 = descr21.replace(url, "<br><a href='"+url+"' style='"+"text-decoration:none;color:#1d6880;font-style: italic;"+"'>"+url+"</a><br>");
							        	lnk++;	
							        	}
								      }
									   
									   if(im>0)
									   {
										   // Splits only on a comma next to a marker. "See
										   // ,#image#, now" gives "See ", "#image#" and " now",
										   // while commas elsewhere in the text stay inside their
										   // segment.
										   String[] split_str = descr21.split(",(?=#image#)|(?<=#image#),");
							               // Splitting imgval on commas is exact because the URL
							               // pattern in extractUrls cannot match a comma.
							               String[] arr_img = imgval.split(",");
							           
							              int img=0;
							              for(int di=0;di<split_str.length;di++)
							              {
							              if(split_str[di].equalsIgnoreCase("#image#")){
							            	  
							            	    // Markers use up the image URLs in order; img
							            	    // advances only when an image view is actually
							            	    // added.
							            	    String img_url = arr_img[img];
							            	    
							            if(img_url.length() >1 && img_url!=null){	
							            		 ImageView desc2_imageView = new ImageView(getActivity());
									    		 desc2_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
									    		 desc2_imageView.setAdjustViewBounds(true);
									    		 desc2_imageView.setLayoutParams(imglayoutParams);
									    		 // Remembers this item's description image for the
									    		 // share button, which uses it when there is no
									    		 // inline image.
									    		 share_desc_img_src=img_url;
									    		 String imgname = get_filename_from_url(img_url);
								   			     final String local_imgpath = "/data/data/com.galvotia.tufing/files/"+imgname;
								   			 	   File local_img_chk = new File(local_imgpath);
								   			    if(local_img_chk.exists())
								   				   {
								   			    	try{
								   				    set_local_image(local_imgpath,desc2_imageView);
								   				    }catch(OutOfMemoryError e){}
								   				   }
								   				   else
								   				   { 
								   				   try{ display_image(img_url,desc2_imageView); } catch(OutOfMemoryError e){ }
								   				   }
							    				
							    		 middle_layout.addView(desc2_imageView);
								    			img++;
							            }
							              }
							              else
							              {
							            	  TextView txt_descrip2 =new TextView(getActivity());
								               txt_descrip2.setPadding(5, 0, 5, 0);
								               txt_descrip2.setLayoutParams(wrap_layoutParams);
								               // Each text segment goes through Html.fromHtml, so
								               // the inserted anchors become clickable links
								               // without underlines.
								               Spannable rm_under_text = remove_underline(split_str[di]);
							                   txt_descrip2.setText(rm_under_text);
								               txt_descrip2.setMovementMethod(LinkMovementMethod.getInstance());
								               txt_descrip2.setAutoLinkMask(Linkify.WEB_URLS);
								               txt_descrip2.setTextSize(16);
							                   txt_descrip2.setLinkTextColor(getResources().getColor(R.color.desc_color));
								               txt_descrip2.setTypeface(txt_descrip2.getTypeface(), Typeface.ITALIC);
								               txt_descrip2.setLinksClickable(true);
							            	 middle_layout.addView(txt_descrip2);
							              }
							              }
									   }
									   else if(lnk>0)
									   {
										   // Links but no images: the rewritten text is shown as
										   // one view.
										   TextView txt_descrip2 =new TextView(getActivity());
							               txt_descrip2.setPadding(5, 0, 5, 0);
							               txt_descrip2.setLayoutParams(wrap_layoutParams);
							               Spannable rm_under_text = remove_underline(descr21);
						                   txt_descrip2.setText(rm_under_text);
							               txt_descrip2.setMovementMethod(LinkMovementMethod.getInstance());
							               txt_descrip2.setAutoLinkMask(Linkify.WEB_URLS);
							               txt_descrip2.setTextSize(16);
						                   txt_descrip2.setLinkTextColor(getResources().getColor(R.color.desc_color));
							               txt_descrip2.setTypeface(txt_descrip2.getTypeface(), Typeface.ITALIC);
							               txt_descrip2.setLinksClickable(true);
							               middle_layout.addView(txt_descrip2);
									   }
									 }
									 else
									 {
									 // No URLs were found, so the original description is shown
									 // unchanged.
									 TextView txt_descrip2 =new TextView(getActivity());
									 txt_descrip2.setPadding(5, 0, 5, 0);
									 txt_descrip2.setLayoutParams(wrap_layoutParams);
									 Spannable rm_under_text = remove_underline(descrip2);
				                     txt_descrip2.setText(rm_under_text);
									 txt_descrip2.setMovementMethod(LinkMovementMethod.getInstance());
									 txt_descrip2.setAutoLinkMask(Linkify.WEB_URLS);
									 txt_descrip2.setTextSize(16);
				                     txt_descrip2.setLinkTextColor(getResources().getColor(R.color.desc_color));
									 txt_descrip2.setTypeface(txt_descrip2.getTypeface(), Typeface.ITALIC);
									 txt_descrip2.setLinksClickable(true);
									 middle_layout.addView(txt_descrip2);
									 }
							}
					  }else{ dialog_hide++; }
						 
						 //time
						if(!tuff_time.equalsIgnoreCase("none"))
						{
						 // Time and author are shown unless the time field is the word "none".
						 TextView txt_time =new TextView(getActivity());
						 txt_time.setPadding(5, 5, 5, 5);
						 txt_time.setLayoutParams(wrap_layoutParams);
						 txt_time.setTextSize(12);
						 txt_time.setText(tuff_time+"   by "+addby);
						 txt_time.setTextColor(getResources().getColor(R.color.ttitle));
						 txt_time.setTypeface(txt_time.getTypeface(), Typeface.ITALIC);
						 middle_layout.addView(txt_time);
						}
						
						 //more link & category
						 TextView txt_more =new TextView(getActivity());
						 txt_more.setPadding(5, 5, 5, 5);
						 // This local params hides the request params field for the rest of the
						 // loop body. TableRow.LayoutParams is a LinearLayout.LayoutParams, so its
						 // 0.7 weight applies in these layouts.
						 TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0.7f);
						 txt_more.setLayoutParams(params);
						 txt_more.setTextSize(12);
						 txt_more.setText("More"+" | "+category);
						 txt_more.setTextColor(getResources().getColor(R.color.btm_font_color));
						 middle_layout.addView(txt_more);
				 			setmore_link(txt_more,more_url); 
						 
				 		 ImageView up_btn = new ImageView(getActivity());
						 TableRow.LayoutParams params3 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						 up_btn.setImageResource(R.drawable.tuff_up_vote);
						 up_btn.setPadding(2, 2, 2, 2);
						 up_btn.setLayoutParams(params3);
						 bottom_layout_first.addView(up_btn); 
						 
				 		 TextView txt_vote =new TextView(getActivity());
						 txt_vote.setPadding(5, 5, 5, 5);
						 TableRow.LayoutParams params4 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						 params4.gravity = Gravity.CENTER_VERTICAL;
						 txt_vote.setLayoutParams(params4);
						 txt_vote.setTextSize(16);
						 txt_vote.setText("[ "+vote_count+" ]");
						 txt_vote.setTextColor(getResources().getColor(R.color.btm_font_color));
						 bottom_layout_first.addView(txt_vote);
						
						 ImageView down_btn = new ImageView(getActivity());
						 down_btn.setImageResource(R.drawable.tuff_down_vote);
						 down_btn.setPadding(2, 2, 2, 2);
						 down_btn.setLayoutParams(params3);
						 bottom_layout_first.addView(down_btn); 
						 
						 // "1" is an up vote and "0" a down vote. Both buttons update the same
						 // count view with the server's reply.
						 vote_update(up_btn,"1",tufid,txt_vote);
						 vote_update(down_btn,"0",tufid,txt_vote);
						// The hot icon appears only when hot_status is exactly "1", in any letter
						// case.
						if(hot_status.equalsIgnoreCase("1"))
						{
						 ImageView hot_btn = new ImageView(getActivity());
						 hot_btn.setImageResource(R.drawable.hot_hover);
						 hot_btn.setPadding(2, 2, 2, 2);
						 hot_btn.setLayoutParams(params3);
						 bottom_layout_first.addView(hot_btn); 
						}
						 bottom_layout.addView(bottom_layout_first); 
						
							 ImageView savebtn = new ImageView(getActivity());
							 TableRow.LayoutParams params2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
							 savebtn.setImageResource(R.drawable.tuff_download);
							 savebtn.setPadding(2, 2, 2, 2);
							 savebtn.setLayoutParams(params2);
							 save_OnClick(savebtn,title,domain_name,descrip1,inline_img_src,inline_video_src,descrip2,tuff_time,addby,category,more_url,tufid);
							 bottom_layout.addView(savebtn); 
						 
						 ImageView sharebtn = new ImageView(getActivity());
						 LinearLayout.LayoutParams share_layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
						 sharebtn.setImageResource(R.drawable.tuff_share);
						 sharebtn.setPadding(2, 2, 2, 2);
						 sharebtn.setLayoutParams(share_layout);
						 // share_desc_img_src is declared inside the loop, so it holds only this
						 // item's last description image, or "" if it has none.
						 share_OnClick(sharebtn, title, domain_name, descrip1, inline_img_src, inline_video_src, descrip2,share_desc_img_src);
						 bottom_layout.addView(sharebtn);
						
						  last_layout.addView(bottom_layout); 
					
					// The header strip is added only when there is a title or a domain, so cards
					// without both start with the body.
					if(title.length()>0 || domain_name.length()>0)
						 {
						  first_layout1.addView(first_layout);
						  main_layout.addView(first_layout1);
						 }
						 middle_layout1.addView(middle_layout);
						 main_layout.addView(middle_layout1);
						 main_layout.addView(last_layout);
						 View v = new View(getActivity()); 
						 main_layout.addView(v);
					// Items 0 to 14 go in the visible container. Item 15 onward goes in the
					// container that the first View More press reveals.
					if(i<15)
					{
						 headLayout.addView(main_layout); 
					}
					else
					{
						 headLayout_more.addView(main_layout); 
					}
				}
		
				// Only site data is written back. Cached data passes "fromdb" and is not stored
				// again.
				if(from=="fromsite")
				{
					int last_tuff_id = Integer.parseInt(last_tufid);
				 insert_data_to_db(result,last_tuff_id);
				 
				}
				
				
				// Ends the pull animation once the new list is on screen.
				if(pulltorefresh)
	       		 {
	    		   mPullRefreshScrollView.onRefreshComplete();  
	    		   pulltorefresh=false;  
	       		 }
			
				
				    // When online, a rendered list is followed by the newest-id check, which can
				    // fetch a newer list in the background.
				    if(isNetworkAvailable(getActivity().getApplicationContext()))
					{
				    get_new_stories(); 
					}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	/*****************************************/
	/*********remove link underlines**********/
	/*****************************************/
	public Spannable remove_underline(String content)
	{
		 // The cast needs fromHtml to return a Spannable so spans can be added to the result.
		 Spannable s =(Spannable) Html.fromHtml(content);  
		 for(URLSpan u: s.getSpans(0, s.length(), URLSpan.class))
		 {        
			 // Over each link's range it lays a span whose draw step turns underlining off, so
			 // links keep their color and click behaviour without the underline.
			 s.setSpan(new UnderlineSpan() {
			 public void updateDrawState(TextPaint tp) {
			      tp.setUnderlineText(false);
			        }
			    }, s.getSpanStart(u), s.getSpanEnd(u), 0);
		      } 
		    return s;
	}
	/*****************************************/
	/*********extract the address*************/
	/*****************************************/
	public static List<String> extractUrls(String text)
	{
	    // Returns every match in text order, duplicates included. A match needs one of the listed
	    // schemes, a colon, and one or more "//" or "\\" pairs. Spaces, commas, quotes and angle
	    // brackets end it, so a URL followed by a comma stops before the comma.
	    List<String> containedUrls = new ArrayList<String>();
	    String urlRegex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+\\-=\\\\\\.&]*)";
	    Pattern pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE);
	    Matcher urlMatcher = pattern.matcher(text);
	 
	    while (urlMatcher.find())
	    {
	        containedUrls.add(text.substring(urlMatcher.start(0),
	                urlMatcher.end(0)));
	    }
	 
	    return containedUrls;
	}

	 /*****************************************/
	 /**********for view more link*************/
	 /*****************************************/
	 private void setmore_link(TextView morebtn, final String urll)
	 {
	// Tapping opens urll with ACTION_VIEW. A string that no installed activity can handle makes
	// startActivity throw.
	morebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
			Intent browserIntent;
			browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(urll));
			startActivity(browserIntent);
			
			}
			});
	 }
	
	 /*****************************************/
	 /*****************Save Data***************/
	 /*****************************************/
	 private void save_OnClick(final ImageView savebtn, final String title, final String domain_name, final String descrip1,final String inline_img_src,
			final String inline_video_src,final String descrip2,final 	String tuff_time,final String addby,final String category,final String more_url,final String tuff_id)
				{
			  // On tap, saves the item to saved_tuff unless its id is already there or 20 items
			  // are saved. For example, 19 saved allows a 20th, and 20 saved shows the limit
			  // alert.
			  savebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					 SQLiteDatabase dbe_save;    
					
				     try{
						 dbe_save = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
					try{
						 // Two counts are taken: all saved rows, for the limit, and rows with this
						 // id, for duplicates.
						 Cursor crstatus_save =  dbe_save.rawQuery("SELECT count(*) FROM saved_tuff", null);
						 Cursor crstatus_save1 =  dbe_save.rawQuery("SELECT  count(*) FROM saved_tuff where tuff_id=?", new String[]{tuff_id});
						 
						 	crstatus_save1.moveToFirst();
							int tuff_id_cnt = crstatus_save1.getInt(0);
							
							crstatus_save.moveToFirst();
							int save_count = crstatus_save.getInt(0);
							
							// The duplicate check comes first, so an item already saved gets the
							// "already saved" toast even when the limit is reached.
							if(tuff_id_cnt<=0){
   			    		 if(save_count<20){
   			   		 dbe_save.execSQL("INSERT INTO saved_tuff(title,domain_name,descrip1, inline_img_src,inline_video_src,descrip2,tuff_time,addby,category,more_url,tuff_id,options)"+
   			   				 " Values ("+
   			   				 DatabaseUtils.sqlEscapeString(title)+","+
   			   				 DatabaseUtils.sqlEscapeString(domain_name)+","+
   			   				 DatabaseUtils.sqlEscapeString(descrip1)+","+
   			   				 DatabaseUtils.sqlEscapeString(inline_img_src)+","+
   			   				 DatabaseUtils.sqlEscapeString(inline_video_src)+","+
   			   				 DatabaseUtils.sqlEscapeString(descrip2)+","+
   			   				 DatabaseUtils.sqlEscapeString(tuff_time)+","+
   			   				 DatabaseUtils.sqlEscapeString(addby)+","+
   			   				 DatabaseUtils.sqlEscapeString(category)+","+
   			   				 DatabaseUtils.sqlEscapeString(more_url)+",?,?);",
   			   				 new Object[]{tuff_id, options});
   			   		Toast.makeText(getActivity().getApplicationContext(), "Tuff saved Sucessfully..", Toast.LENGTH_LONG).show();
   			    	    		 }
   			    	    		 else{
   			    	    			showalert("Tuff Saving Limit is 20 .so kindly remove  from saved tuff."); 
   			    	    		 }
   			    	    		 }else{
   			    	    			 Toast.makeText(getActivity().getApplicationContext(), "Tuff already saved..", Toast.LENGTH_LONG).show();  
   			    	    		 }
							 crstatus_save.close();
							 crstatus_save1.close();
			    			 dbe_save.close();
			    		   		    	
			    	   
					}catch (SQLiteException e) {
						 dbe_save.close();
					} }catch (SQLiteException e) {  }
				}
			});	
				}

	 /*****************************************/
	 /*************Vote operation**************/
	 /*****************************************/
	 private void vote_update(ImageView vote_btn, final String vote_type,final String tuff_id,final TextView txt_vote)
	 {
		 // Tapping sets action to vote_opr with the vote type and item id, then sends the request
		 // through get_hot_tuff in vote mode. These keys stay in params, and the next feed fetch
		 // resets only action and id_only.
		 vote_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
			    params.put("action", "vote_opr");
				params.put("add_by", uid);
				params.put("vote_is", vote_type);
				params.put("tuf_id", tuff_id);		
				get_hot_tuff("vote",txt_vote,0);
				
				}
		 });
	 }
	 /*****************************************/
	 /*************Video operation*************/
	 /*****************************************/
	 private void video_OnClick(ImageView video_btn, final String video_url)
	 {
		 // Tapping opens ViedeoviewActivity with the video URL in the "vurll" extra.
		 video_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent transferIntent  = new Intent(getActivity(), ViedeoviewActivity.class);
					transferIntent.putExtra("vurll",video_url);
					startActivity(transferIntent);
				}
		 });
	 }
	 
	/*****************************************/
    /*************Share tuff******************/
    /*****************************************/
	private void share_OnClick(ImageView sharebtn,final String title,final String domain_name,final String descrip1,final String inline_img_src,
			final String inline_video_src,final String descrip2,final String share_desc_img_src)
	{
		 sharebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String disp_title = title;
					if(title.length()<=0){
						disp_title = Html.fromHtml(descrip2).toString();
					}
					// The inline image takes priority over a description image. Either way the
					// stream points at the local cache file named by the URL's last segment,
					// whether or not that file has been written yet.
					if(inline_img_src.length()>0)
					{
						String imgname = get_filename_from_url(inline_img_src);
						String local_imgpath = "/data/data/com.galvotia.tufing/files/"+imgname;
					    Uri imageUri = Uri.parse("file://" + local_imgpath);	
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_TEXT,disp_title+"\n\n copyright@: "+ "https://www.newsapp.example");
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						shareIntent.setType("image/*");
						startActivity(Intent.createChooser(shareIntent,"Share images to.."));
					}
					else if(share_desc_img_src.length()>0)
					{
						String imgname = get_filename_from_url(share_desc_img_src);
						String local_imgpath = "/data/data/com.galvotia.tufing/files/"+imgname;					
					    Uri imageUri = Uri.parse("file://" + local_imgpath);	
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_TEXT,disp_title+"\n\n copyright@: "+ "https://www.newsapp.example");
						shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						shareIntent.setType("image/*");
						startActivity(Intent.createChooser(shareIntent,"Share images to.."));
					}
					else
					{
						// Without any image only text is shared, under a text/plain type.
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);  
						shareIntent.putExtra(Intent.EXTRA_TEXT,disp_title+"\n\n copyright@: "+ "https://www.newsapp.example");
						shareIntent.setType("text/plain");
						startActivity(Intent.createChooser(shareIntent,"Share text to.."));
					}
				}
				
		 });

	}

	
	/*****************************************/
    /*************Refresh Data****************/
    /*****************************************/
	public void get_new_tuff_data(int last_tuff_id)
	{    
		 // Puts action back to options, which a vote may have replaced, before the refetch.
		 params.put("action", options);
		 try{
			 String path1 ="/data/data/com.galvotia.tufing/files/";
			 File f1 = new File(path1);
			 
	      	  try{
				 // Trims cached image files first. Any exception from the trim is ignored and the
				 // fetch still goes ahead.
				 deleteDir(f1);
	      		}
	              catch (Exception e)
	   		 {
	   		 }
	   		 
	   	 // A nonzero id stores the fresh list without redrawing. Zero, used by pull-to-refresh,
	   	 // displays it.
	   	 if(last_tuff_id!=0) {  get_hot_tuff("hot",click_vote_text_view,last_tuff_id); }
	   	 else {  get_hot_tuff("hot",click_vote_text_view,0); }
		
		 }catch (Exception e) { }
		
	}	 

	/*****************************************/
    /*********Display local Image*************/
    /*****************************************/
	public void set_local_image(final String imgurll,ImageView bmImage)
	{  
		// Shows a cached file through Picasso, scaled to the view. Tapping then opens the same
		// file in an image viewer through a file URI.
		File local_img_chk = new File(imgurll);
		try{
	    	Picasso.with(getActivity().getApplicationContext())
	    	  .load(local_img_chk)
	    	  .placeholder(R.drawable.load)//show place holder image till image is loaded.
	    	  .error(R.drawable.load)//if unable to load due to errors, then show image as in error
	    	  .fit()
	    	  .into(bmImage);
		  		}catch(OutOfMemoryError e){ }
		bmImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	   
	   	    	Intent intent = new Intent();
	   	        intent.setAction(Intent.ACTION_VIEW);
	   	        Uri imgUri = Uri.parse("file://" + imgurll);
	   	        intent.setDataAndType(imgUri,"image/*");
	   	        startActivity(intent);
			}
			});
		
	} 
	
	/*****************************************/
    /********delete cached images*************/
    /*****************************************/
	public static boolean deleteDir(File dir) 
	{
		// Anything that is not a directory is left alone and gives true. Nothing is deleted unless
		// the directory holds more than 30 entries, and names containing saveimages_ are always
		// kept.
		if (dir.isDirectory())
		{
		String[] children = dir.list();
		Date today = new Date(System.currentTimeMillis());
		if(children.length>30){
		for (int i = 0; i < children.length; i++)
		{
		if(!children[i].contains("saveimages_"))
		{
		     String local_imgpath = "/data/data/com.galvotia.tufing/files/"+children[i];
		     File img_file = new File(local_imgpath);
		     long lastModDate = img_file.lastModified();
		     // Whole days since the last change, using integer division by 86,400,000 ms. A file
		     // 23 hours old gives 0 and is kept.
		     int diffInDays = (int)( (today.getTime() - lastModDate )/ (1000 * 60 * 60 * 24));
		
		     // The count is taken before any deletion. With 41 or more entries every unprotected
		     // file goes; with 31 to 40, only those at least one day old.
		     if(children.length>40){
		   		   boolean success = img_file.delete();
		   		   // The first failed delete stops the sweep and returns false, leaving the later
		   		   // files in place.
		   		   if (!success) {return false;}
		   	    }
		     else
		     {
	    	 if(diffInDays>0)
	    	 {
	    		 boolean success = img_file.delete();
	    		 if (!success) {return false;}
	    	 }
		     }
		}
		}
		}
		}
		 return true; 
	}	

	/*****************************************/
    /********extract file name from url*******/
    /*****************************************/
	
	public String get_filename_from_url(String url)
	{
		// Returns the text after the last '/', query string included. split drops trailing empty
		// parts, so a URL ending in "/b/" yields "b". A string made only of slashes gives an empty
		// array and the index throws.
		String[] filestring = url.split("/");
		return filestring[filestring.length-1];
	}
	
	/*****************************************/
    /********images store in internal*********/
    /*****************************************/
	public String writeFileToInternalStorage(Context context,Bitmap outputImage,String url)
	{  
		// Writes the bitmap as PNG into the files directory under the URL's last segment, unless
		// that file already exists. The path is returned even when the write fails, for example on
		// a null bitmap.
		String fileName = get_filename_from_url(url);
		File cacheDir = context.getFilesDir();
		String path = cacheDir.getPath()+"/"+fileName;
		File f = new File(path);
		try{
			if(!f.exists())
			{
				FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				outputImage.compress(Bitmap.CompressFormat.PNG, 90, fos);	
				fos.close();
		  }
		img_cnt++;
		} catch (Exception e) 
			{ }
		
		return path;
	}
	
	/*****************************************/
    /***********error alert*******************/
    /*****************************************/
	public void showalert(String message)
	{
	// Simple error dialog whose OK button only closes it.
	AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
		myAlertDialog.setTitle("Error");
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton("OK",
		new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface arg0, int arg1) {
		 
		 }});

		myAlertDialog.show();
	}
	
	/*****************************************/
	/********* resize Images***************/
	/*****************************************/
	
	static class BitmapLoader
	{
      /**
       * Chooses a sample size from the shorter source side, doubled. For example, 800×600 against
       * 200×200 gives round(600/200)=3, doubled to 6; the decoder then rounds 6 down to the power
       * of two 4. An image that already fits gets 1.
       */
      public static int getScale
             (int originalWidth, int originalHeight, int requiredWidth, int requiredHeight)
	  {
          int scale = 1;
             if (originalWidth > requiredWidth || originalHeight > requiredHeight)
          	{
                   if (originalWidth < originalHeight)
                   {
                           scale = Math.round((float)originalWidth / requiredWidth);
                  }
                  else
                  {
                           scale = Math.round((float)originalHeight / requiredHeight);
                  }
                   scale = scale * 2;
           }
           return scale;
  }
/**
 * Two passes: the first decode reads only the dimensions without allocating pixels, and the flag
 * is then cleared so the returned options decode the full, subsampled image.
 */
public static BitmapFactory.Options getOptions(String filePath,int requiredWidth,int requiredHeight)
 {
	   BitmapFactory.Options options = new 	BitmapFactory.Options();
       options.inJustDecodeBounds = true;
       BitmapFactory.decodeFile(filePath, options);
       options.inSampleSize = getScale(options.outWidth, options.outHeight, requiredWidth, requiredHeight);
       options.inJustDecodeBounds = false;
       return options;
 }
 /**
  * Returns null when the file cannot be decoded.
  */
 public static Bitmap loadBitmap(String filePath,int requiredWidth,int requiredHeight)
 {
   BitmapFactory.Options options = getOptions(filePath, requiredWidth, requiredHeight);
   return BitmapFactory.decodeFile(filePath, options);
 }
	}
	
	/*****************************************/
	/*****download and cache an image*********/
	/*****************************************/
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> 
	{
        /**
         * Downloads one image, saves it to the files directory, shows a subsampled copy, and makes
         * a tap open the saved file.
         */
        ImageView bmImage; String url;
        public ImageDownloader(ImageView bmImage,Context parent_context) 
        {      
          this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {               
               url = urls[0];
               Bitmap mIcon = null;
               try
               {
                       // Any failure to open or decode the stream leaves mIcon null, which is
                       // passed on to onPostExecute.
                       InputStream in = new URL(url).openStream();
                       mIcon = BitmapFactory.decodeStream(in);
                       in.close();
               }
               catch (Exception e)
               {

               }
               return mIcon;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
               // Runs on the UI thread. The path comes back even if nothing was written, and
               // decoding a missing file then yields null, which leaves the view without an image.
               final String  imgurll = writeFileToInternalStorage(getActivity().getApplicationContext(), result,url);
             
               final File imgurll1 = new File(imgurll);
        
        	   // Reloads from disk with a 200×200 target so the shown bitmap is downsampled rather
        	   // than full size.
        	   bmImage.setImageBitmap(BitmapLoader.loadBitmap(imgurll1.getAbsolutePath(),200, 200));         	
          	   bmImage.setOnClickListener(new View.OnClickListener() {
                	 @Override
            	   		public void onClick(View v) {
            	   		Intent intent = new Intent();
            	   	    intent.setAction(Intent.ACTION_VIEW);
            	   	    Uri imgUri = Uri.parse("file://" + imgurll);
            	   	     intent.setDataAndType(imgUri,"image/*");
            	   	    startActivity(intent);
            			
            			}
            			});
               // Counts each finished download, whatever its outcome.
               dialog_hide++;
        }
 }
	
	
}
