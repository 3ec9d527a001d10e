/*
 * Lists the rows of a local SQLite table of saved items as cards built in code. Each card can hold
 * a title, a domain link, descriptions, images, a video thumbnail, a time and author line, and a
 * delete button. onCreateView counts the rows and either calls get_saved_tuff to build the cards
 * or shows an empty message. A single progress dialog is shared by that build, the delete handler
 * and the download task. An image is read from a file in the app's files directory named
 * "saveimages_" plus the last segment of its URL when that file exists; otherwise it is fetched
 * through Picasso and then written under that name, so the next build reads it from disk.
 */
package com.galvotia.tufing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SavedFragment extends SherlockFragment{

	/**
	 * Absolute path of the database file. Every open in this class uses it, and every query goes
	 * to TABLE_NAME inside it.
	 */
	private static final String DATABASE_PATH = "/data/data/com.galvotia.tufing/databases/initialDB.db";
	private static final String TABLE_NAME = "saved_tuff";
	/**
	 * Root view inflated in onCreateView. get_saved_tuff and the delete handler look up the card
	 * container in it, so they can only run after onCreateView has set it.
	 */
	public View saved_view;
	/**
	 * Progress dialog shared by the initial load, the rebuild after a delete and ImageDownloader.
	 * It is shown in onCreateView and on delete clicks, and hidden on both success and failure
	 * paths.
	 */
	ProgressDialog prgDialog;
    TextView err_msg;
	/**
	 * Row count read in onCreateView. It stays 0 if the database cannot be opened or queried, and
	 * 0 leads to the "No Tuff saved yet" message instead of cards.
	 */
	public int icount=0;
	/**
	 * Rises once for each card that lacks an inline image, a video or a second description, and
	 * once for each finished ImageDownloader. That task hides the dialog when the count reaches
	 * 30.
	 */
	public int dialog_hide=0;
	/**
	 * Shown after "Your Total Points : ". It is replaced by the "datas" string argument whenever
	 * arguments were set.
	 */
	public String total_points="0";
	public WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		saved_view = inflater.inflate(R.layout.saved_activity, container, false);

		// The dialog is not cancelable, so it stays up until one of the hide calls below runs:
		// after the count fails, when the table is empty, or inside get_saved_tuff.
		prgDialog = new ProgressDialog(getActivity());
		prgDialog.setCancelable(false);
		prgDialog.setMessage("Loading..");
		prgDialog.show();

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			total_points = bundle.getString("datas");
		}

		TextView total_points_view = (TextView) saved_view.findViewById(R.id.total_points);
		total_points_view.setText("Your Total Points : "+total_points);

		LinearLayout total_points_layout=(LinearLayout)saved_view.findViewById(R.id.total_points1);
		// A tap on the points row selects navigation item 5 of the activity's action bar.
		total_points_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getActionBar().setSelectedNavigationItem(5);
			}
		});

		// Counting first lets an empty table or a failed open show the message instead of building
		// cards. The outer catch covers the open; the inner catch covers the query and also closes
		// the database, because it is already open at that point.
		try{
			SQLiteDatabase dbe = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			try{
				Cursor crstatus = dbe.rawQuery("SELECT count(*) FROM "+TABLE_NAME,null);
				crstatus.moveToFirst();
				icount = crstatus.getInt(0);
				crstatus.close();
				dbe.close();
			}catch(SQLiteException e1){
				prgDialog.hide();
				dbe.close();
			}
		} catch(SQLiteException e1){
			prgDialog.hide();
		}

		// With rows present, get_saved_tuff hides the dialog itself, so this branch does not.
		if (icount>0){
			get_saved_tuff();	
		}
		else{
			err_msg = (TextView) saved_view.findViewById(R.id.err_msg);
			err_msg.setVisibility(View.VISIBLE);
			err_msg.setText("No Tuff saved yet....");
			prgDialog.hide();
		}

		return saved_view;

	}

	/**
	 * Loads a remote image into the view, with the load drawable as placeholder and as error
	 * image. URLs that are one character or shorter after trimming are skipped, and the view stays
	 * empty. On success a new thread runs setupShareIntent, which saves the shown bitmap to the
	 * cache file and makes a tap open that file.
	 */
	public void display_image(final String img_urll, final ImageView imageView){		
		if(img_urll.trim().length()>1){

			Picasso.with(getActivity().getApplicationContext()).load(img_urll).placeholder(R.drawable.load).error(R.drawable.load).into(imageView, new Callback() {

				@Override
				public void onSuccess() {
					// The PNG write in getLocalBitmapUri runs on this separate thread, not in the
					// Picasso callback. Any exception it throws is only printed.
					Thread thread = new Thread() { 
						@Override
						public void run() {
							try {
								setupShareIntent(imageView, img_urll);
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
	}

	@Override  
	public void onDestroy() {   
		// After the normal fragment teardown, sets the interrupt flag of the thread that runs this
		// callback.
		super.onDestroy();
		Thread.currentThread().interrupt();
	} 

	public void setupShareIntent(ImageView imageView, String urll) {
		final Uri bmpUri = getLocalBitmapUri(imageView, urll);
		imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(bmpUri, "image/*");
				startActivity(intent); 
			}
		});

	}	

	public Uri getLocalBitmapUri(ImageView imageView,String urll) {
		Uri bmpUri = null;
		File file;

		// Extract Bitmap from ImageView drawable
		Drawable drawable = imageView.getDrawable();
		// Only a BitmapDrawable gives a bitmap to save. Any other drawable skips the write and
		// returns null.
		if (drawable instanceof BitmapDrawable){
			Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			try {
				String fileName=get_filename_from_url(urll);
				fileName="saveimages_"+fileName;
				File cacheDir =getActivity().getApplicationContext().getFilesDir();
				String path = cacheDir.getPath()+"/"+fileName;
				file = new File(path);
				// openFileOutput writes into the same getFilesDir() directory under the bare name,
				// so the file ends up at the path built above.
				FileOutputStream out = getActivity().getApplicationContext().openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				bmpUri = Uri.fromFile(file);				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmpUri;
	}
	
	/**
	 * Builds one card per table row, in query order, and appends it to the saved_tuff container.
	 * Columns are read by position 0 to 9, so the table's column order must match the reads below.
	 * Any exception in the loop stops the build: cards already added stay on screen, and the
	 * database is closed.
	 */
	public void get_saved_tuff(){
		prgDialog.hide();
		// The open sits outside the try, so a failure to open is thrown to the caller rather than
		// caught here. The delete handler catches SQLiteException around its call.
		SQLiteDatabase dbe_get = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		try{			
			Cursor crmyshares = dbe_get.rawQuery("SELECT * FROM "+TABLE_NAME,null);
			final LinearLayout headLayout=(LinearLayout)saved_view.findViewById(R.id.saved_tuff);

			if(crmyshares.moveToFirst()){
				do{

					// A card is a vertical main_layout. It holds an optional header (first_layout
					// wrapped in first_layout1 with the title background), the body (middle_layout
					// wrapped in middle_layout1) and the footer (bottom_layout wrapped in
					// last_layout). The inner layouts get 10px margins and the wrappers fill the
					// width.
					LinearLayout main_layout = new LinearLayout(getActivity());
					main_layout.setBackgroundResource(R.drawable.shape);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					layoutParams.setMargins(5, 5, 5, 5);
					main_layout.setOrientation(LinearLayout.VERTICAL);
					main_layout.setLayoutParams(layoutParams);

					LinearLayout first_layout = new LinearLayout(getActivity());
					LinearLayout first_layout1 = new LinearLayout(getActivity());
					first_layout1.setBackgroundResource(R.drawable.title_header);
					LinearLayout middle_layout = new LinearLayout(getActivity());
					LinearLayout middle_layout1 = new LinearLayout(getActivity());
					middle_layout1.setBackgroundResource(R.drawable.middle_layout);
					LinearLayout last_layout = new LinearLayout(getActivity());
					last_layout.setBackgroundColor(getResources().getColor(R.color.btm_layout_bg));
					LinearLayout bottom_layout = new LinearLayout(getActivity());

					// These params objects are shared by several views of the same card. Each row
					// creates a fresh set.
					LinearLayout.LayoutParams sub_layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					LinearLayout.LayoutParams sub_layoutParams1 = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					sub_layoutParams1.setMargins(10, 10, 10, 10);
					LinearLayout.LayoutParams wrap_layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams imglayoutParams = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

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

					// Column order: id, title, domain, first description, inline image URL, video
					// URL, second description, time, author, category.
					final int tuff_id=crmyshares.getInt(0);
					final String title=crmyshares.getString(1);
					final String domain_name=crmyshares.getString(2);
					final String descrip1=crmyshares.getString(3);
					final String inline_img_src=crmyshares.getString(4);
					final String inline_video_src=crmyshares.getString(5);
					final String descrip2=crmyshares.getString(6);
					final String tuff_time=crmyshares.getString(7);
					final String addby=crmyshares.getString(8);
					final String category = crmyshares.getString(9);					

					// An empty title or domain adds no view. If both are empty, the header wrapper
					// is left out of the card further down.
					if(title.length()>0){
						TextView txt_title=new TextView(getActivity());
						txt_title.setPadding(5, 0, 5, 0);
						txt_title.setLayoutParams(wrap_layoutParams);
						txt_title.setTextSize(20);
						txt_title.setText(title);	
						txt_title.setTextColor(getResources().getColor(R.color.ttitle));
						first_layout.addView(txt_title);
					}
					if(domain_name.length()>0){
						TextView txt_domain_name=new TextView(getActivity());
						txt_domain_name.setPadding(5, 0, 0, 5);
						txt_domain_name.setLayoutParams(wrap_layoutParams);
						txt_domain_name.setTextSize(16);
						txt_domain_name.setClickable(true);  
						txt_domain_name.setMovementMethod(LinkMovementMethod.getInstance());					
						txt_domain_name.setText(domain_name);
						txt_domain_name.setTextColor(getResources().getColor(R.color.tdomain));
						first_layout.addView(txt_domain_name);
						setmore_link(txt_domain_name,"http://www."+domain_name);
					}

					if(descrip1.length()>0){
						TextView txt_descrip1=new TextView(getActivity());
						txt_descrip1.setPadding(5, 0, 5, 0);
						txt_descrip1.setLayoutParams(wrap_layoutParams);
						txt_descrip1.setTextSize(16);
						txt_descrip1.setText(descrip1);				
						txt_descrip1.setTextColor(getResources().getColor(R.color.desc_color));
						middle_layout.addView(txt_descrip1);
					}

					// When the cached file for this URL's last segment exists, it is loaded from
					// disk. Otherwise display_image fetches it, and its success callback writes
					// the file for the next build.
					if(inline_img_src.length()>0){
						ImageView imageView = new ImageView(getActivity());
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setAdjustViewBounds(true);
						imageView.setLayoutParams(imglayoutParams);
						String imgname=get_filename_from_url(inline_img_src);
						String local_imgpath="/data/data/com.galvotia.tufing/files/saveimages_"+imgname;
						File img_file=new File(local_imgpath);
						if(img_file.exists()){
							set_local_image(local_imgpath,imageView);							
						}else{
							display_image(inline_img_src,imageView);
						}						
						middle_layout.addView(imageView);
					}else{
						dialog_hide++;
					}

					// The thumbnail drawable depends on the URL: "youtube" is checked first, then
					// the second known substring, and anything else gets the generic drawable. A
					// tap starts ViedeoviewActivity with the URL as "vurll".
					if(inline_video_src.length()>0){
						ImageView vimgView = new ImageView(getActivity());
						vimgView.setScaleType(ImageView.ScaleType.FIT_XY);
						vimgView.setAdjustViewBounds(true);
						vimgView.setLayoutParams(imglayoutParams);				
						if(inline_video_src.contains("youtube")){
							vimgView.setBackground(getResources().getDrawable(R.drawable.youtube));
						}else if(inline_video_src.contains("withfriendship")){
							vimgView.setBackground(getResources().getDrawable(R.drawable.withfriendship));
						}else{
							vimgView.setBackground(getResources().getDrawable(R.drawable.other));
						}
						video_OnClick(vimgView,inline_video_src);					
						middle_layout.addView(vimgView);
					}else{
						dialog_hide++;
					}

					final List<String> extractedUrls;
					// Splits the second description into text and image parts. Each extracted URL
					// containing .jpg, .jpeg, .png or .gif, in any case, is replaced by the marker
					// ",#image#," and appended to imgval in order. Every other URL becomes an
					// italic HTML link wrapped in line breaks.
					if(descrip2.length()>0){
						extractedUrls=extractUrls(descrip2);

						if(extractedUrls.size()>0){
							String descr21=descrip2;
							int im=0;
							int lnk=0;
							String imgval="";

							for (final String url : extractedUrls) {
								if((url.toLowerCase().contains(".jpg"))||(url.toLowerCase().contains(".jpeg"))||(url.toLowerCase().contains(".png"))||(url.toLowerCase().contains(".gif")))
								{
									descr21=descr21.replace(url, ",#image#,");
									if(im==0){
										imgval=url;
									}							
									else{
										imgval=imgval+","+url;
									}
									im=im+1;	
								}else{
									descr21=descr21.replace(url, "<br><a href='"+url+"' style='text-decoration:none;color:#1d6880;font-style: italic;'>"+url+"</a><br>");
									++lnk;
								}
							}
							if(im>0){
								// Splits only at the commas next to a marker, so each marker
								// becomes its own element and other commas stay in the text. For
								// example, "Look ,#image#, here" gives ["Look ", "#image#", "
								// here"].
								String[] split_str=descr21.split(",(?=#image#)|(?<=#image#),");
								// The URLs in arr_img are in the same order as the markers in
								// split_str, so img advances by one for each marker it consumes.
								String[] arr_img=imgval.split(",");
								int img=0;
								for (int di=0;di< split_str.length;++di) {
									// Markers become image views, cached or fetched like the
									// inline image. Every other piece becomes an italic text view
									// whose links are not underlined.
									if(split_str[di].equalsIgnoreCase("#image#")){
										String img_url=arr_img[img];
										if(img_url.length()>1&&img_url!=null){
											ImageView desc2_imageView = new ImageView(getActivity());
											desc2_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
											desc2_imageView.setAdjustViewBounds(true);
											desc2_imageView.setLayoutParams(imglayoutParams);
											
											String imgname=get_filename_from_url(img_url);
											String local_imgpath="/data/data/com.galvotia.tufing/files/saveimages_"+imgname;
											File img_file=new File(local_imgpath);
											if(img_file.exists()){
												set_local_image(local_imgpath,desc2_imageView);
											}else{
												display_image(img_url,desc2_imageView);
											}										
												
											middle_layout.addView(desc2_imageView);
											img=img+1;
										}
									}else{
										TextView txt_descrip2=new TextView(getActivity());
										txt_descrip2.setPadding(5, 0, 5, 0);
										txt_descrip2.setLayoutParams(wrap_layoutParams);
										Spannable rm_under_text=remove_underline(split_str[di]);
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
							else if(lnk>0){
								TextView txt_descrip2=new TextView(getActivity());
								txt_descrip2.setPadding(5, 0, 5, 0);
								txt_descrip2.setLayoutParams(wrap_layoutParams);
								Spannable rm_under_text=remove_underline(descr21);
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
						else{					
							// No URL matched, so the raw description is shown. Any HTML it
							// contains is still rendered by remove_underline.
							TextView txt_descrip2=new TextView(getActivity());
							txt_descrip2.setPadding(5, 0, 5, 0);
							txt_descrip2.setLayoutParams(wrap_layoutParams);
							Spannable rm_under_text=remove_underline(descrip2);
							txt_descrip2.setText(rm_under_text);
							txt_descrip2.setMovementMethod(LinkMovementMethod.getInstance());
							txt_descrip2.setAutoLinkMask(Linkify.WEB_URLS);
							txt_descrip2.setTextSize(16);						
							txt_descrip2.setLinkTextColor(getResources().getColor(R.color.desc_color));// LinkColor
							txt_descrip2.setTypeface(txt_descrip2.getTypeface(), Typeface.ITALIC);
							txt_descrip2.setLinksClickable(true);
							middle_layout.addView(txt_descrip2);
						}		
					}else{
						dialog_hide++;
					}

					// The time line is skipped when tuff_time is "none" in any letter case.
					// Otherwise it reads "<time>   by <author>".
					if(!tuff_time.equalsIgnoreCase("none")){
						TextView txt_time=new TextView(getActivity());
						txt_time.setPadding(5, 5, 5, 5);
						txt_time.setLayoutParams(wrap_layoutParams);
						txt_time.setTextSize(12);
						txt_time.setText(tuff_time+"   by "+addby);
						txt_time.setTextColor(getResources().getColor(R.color.ttitle));
						txt_time.setTypeface(txt_time.getTypeface(), Typeface.ITALIC);
						middle_layout.addView(txt_time);					
					}

					TextView txt_more=new TextView(getActivity());
					txt_more.setPadding(5, 5, 5, 5);
					// TableRow.LayoutParams extends LinearLayout.LayoutParams, so the 0.7 weight
					// applies inside the horizontal bottom_layout. It lets the label take the
					// spare width beside the delete icon.
					TableRow.LayoutParams params1 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.7f);
					txt_more.setLayoutParams(params1);
					txt_more.setTextSize(12);
					txt_more.setText("More | "+category);
					txt_more.setTextColor(getResources().getColor(R.color.btm_font_color));
					bottom_layout.addView(txt_more);

					ImageView rembtn = new ImageView(getActivity());
					TableRow.LayoutParams params2 = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
					rembtn.setImageResource(R.drawable.tuff_delete);
					rembtn.setPadding(2, 2, 2, 2);
					rembtn.setLayoutParams(params2);					
					// Each card's delete icon is bound to that row's id.
					delete_OnClick(rembtn,tuff_id);
					bottom_layout.addView(rembtn);

					last_layout.addView(bottom_layout);
					
					// The header is added only when the title or the domain is non-empty. A card
					// with neither starts with its body.
					if(title.length()>0||domain_name.length()>0){
						first_layout1.addView(first_layout);
						main_layout.addView(first_layout1);
					}
					middle_layout1.addView(middle_layout);
					main_layout.addView(middle_layout1);
					main_layout.addView(last_layout);

					View v = new View(getActivity());
					main_layout.addView(v);
					headLayout.addView(main_layout);

				}while (crmyshares.moveToNext());
			}
			prgDialog.hide();

			//Close The Cursor and Database
			crmyshares.close();
			dbe_get.close();
		}catch(Exception e){
			dbe_get.close();
		}
	}

	/**
	 * Parses content as HTML. Over the range of each URLSpan it lays an UnderlineSpan subclass
	 * whose updateDrawState turns underlining off. The URLSpans stay in place, so the links still
	 * respond to LinkMovementMethod.
	 */
	public Spannable remove_underline(String content){
		Spannable s = (Spannable) Html.fromHtml(content);
		for (URLSpan u: s.getSpans(0, s.length(), URLSpan.class)) {
			s.setSpan(new UnderlineSpan() { 
				public void updateDrawState(TextPaint tp) {
					tp.setUnderlineText(false);
				}
			}, s.getSpanStart(u), s.getSpanEnd(u), 0);
		}
		return s;
	}

	/**
	 * A tap starts ViedeoviewActivity, passing the video URL under the "vurll" extra.
	 */
	private void video_OnClick(ImageView video_btn,final String video_url) {
		video_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent transferIntent=new Intent(getActivity(), ViedeoviewActivity.class);
				transferIntent.putExtra("vurll",video_url);
				startActivity(transferIntent);
			}
		});
	}

	public static List<String> extractUrls(String text) {
		List<String>  containedUrls = new ArrayList<String>();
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

	public String get_filename_from_url(String url){	
		String[] filestring=url.split("/");
		return filestring[filestring.length-1];
	}

	/**
	 * A tap sends ACTION_VIEW for the parsed URL, which normally opens it in a browser.
	 */
	private void setmore_link(TextView morebtn, final String urll) {
		morebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urll));
				startActivity(browserIntent);
			}
		});
	}

	/**
	 * Shows the dialog and reads the row's inline_img_src. It deletes the cached file for that URL
	 * unless the value is "none", then deletes the row and toasts. Last, it clears the container
	 * and rebuilds every card from the table. The SQL relies on columns named id and
	 * inline_img_src.
	 */
	private void delete_OnClick(ImageView rembtn, final int tuff_id) {
		rembtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				prgDialog.setMessage("Loading..");
				prgDialog.show();
				SQLiteDatabase dbe_delete = null;
				try{
					dbe_delete = SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);

					try{
						Cursor crstatus_save = dbe_delete.rawQuery("SELECT inline_img_src FROM "+TABLE_NAME+" where id=?",new String[]{String.valueOf(tuff_id)});
						if(crstatus_save != null && crstatus_save.moveToFirst()){
							String imgsrc=crstatus_save.getString(0);
							if(!imgsrc.equalsIgnoreCase("none")){
								String imgname=get_filename_from_url(imgsrc);
								String local_imgpath="/data/data/com.galvotia.tufing/files/saveimages_"+imgname;
								File img_file=new File(local_imgpath);
								if(img_file.exists()){
									img_file.delete();
								}								
							}
						}
						crstatus_save.close();
					}catch(SQLiteException e){
						prgDialog.hide();
					}
					// The row is deleted even when the image lookup above threw, because that
					// catch only hides the dialog.
					dbe_delete.execSQL("Delete from "+TABLE_NAME+" where id="+tuff_id);
					Toast.makeText(getActivity().getApplicationContext(),
							"Tuff Deleted Sucessfully..",
							Toast.LENGTH_LONG).show();
					((LinearLayout)saved_view.findViewById(R.id.saved_tuff)).removeAllViews();
					// get_saved_tuff only appends cards, so the container has to be emptied first
					// or every surviving card would appear twice.
					get_saved_tuff();
					try{
						dbe_delete.close();
						prgDialog.hide();
					} catch(SQLiteException e) {
						prgDialog.hide();
						dbe_delete.close();
					}	
				}catch(SQLiteException e){
					prgDialog.hide();
					if(dbe_delete != null){
						dbe_delete.close();
					}
				}
			}
		});
	}

	public void set_local_image(final String imgurll, final ImageView bmImage){			
		File imgurll1=new File(imgurll);		
		Picasso.with(getActivity().getApplicationContext()).load(imgurll1).placeholder(R.drawable.load).error(R.drawable.load).into(bmImage);
		bmImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri imgUri = Uri.parse("file://" + imgurll);
				intent.setDataAndType(imgUri, "image/*");
				startActivity(intent);
			}
		});
	}

	/**
	 * Compresses the bitmap to PNG as "saveimages_" plus the last URL segment in the context's
	 * files directory. It writes only when no file exists there yet, so an existing cache file is
	 * never replaced. The full path is returned either way, and a failed write is caught with
	 * nothing reported.
	 */
	public String writeFileToInternalStorage(Context context, Bitmap outputImage,String url) {
		FileOutputStream fos = null;
		String fileName=get_filename_from_url(url);
		fileName="saveimages_"+fileName;		

		File cacheDir =context.getFilesDir();
		String path = cacheDir.getPath()+"/"+fileName;

		File f = new File(path);							
		try {					
			if (!f.exists()){
				fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				outputImage.compress(Bitmap.CompressFormat.PNG, 90, fos);			
				fos.close();
			}

		} catch (Exception ex) {

		}
		if(fileName==null) {
			path="error";
		}			
		return path;										
	}	

	/**
	 * Shows a modal "Error" dialog with the given message. Its OK button only dismisses it.
	 */
	public void showalert(String message)
	{
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
		myAlertDialog.setTitle("Error");
		myAlertDialog.setMessage(message);
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		myAlertDialog.show();
	}

	/**
	 * Decodes an image file downsampled to about a requested size, so a large file is not decoded
	 * at full resolution.
	 */
	static class BitmapLoader {

		/**
		 * Returns the inSampleSize to use. It is 1 when the image fits both required sizes.
		 * Otherwise the shorter side is divided by its required size and rounded: for 800x600 with
		 * 100x100, height is not greater than width, so 600/100 gives 6. A result of 0 counts as 1
		 * in BitmapFactory.
		 */
		public static int getScale(int originalWidth, int originalHeight,
				int requiredWidth, int requiredHeight) {
			int scale = 1;
			if (originalWidth > requiredWidth || originalHeight > requiredHeight) {
				if (originalWidth < originalHeight) {
					scale = Math.round((float) originalWidth / requiredWidth);
				} else {
					scale = Math.round((float) originalHeight / requiredHeight);
				}
			}
			return scale;
		}

		/**
		 * The first decode only reads the image size into outWidth and outHeight, without
		 * allocating pixels. Clearing the flag afterwards makes the returned options decode the
		 * real, downsampled bitmap.
		 */
		public static Options getOptions(String filePath,int requiredWidth, int requiredHeight) {
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			options.inSampleSize = getScale(options.outWidth, options.outHeight,
					requiredWidth, requiredHeight);

			options.inJustDecodeBounds = false;

			return options;
		}

		/**
		 * Runs the two passes, bounds then pixels, so only the downsampled bitmap is held in
		 * memory.
		 */
		public static Bitmap loadBitmap(String filePath, int requiredWidth,
				int requiredHeight) {

			Options options = getOptions(filePath, requiredWidth, requiredHeight);

			return BitmapFactory.decodeFile(filePath, options);
		}
	}

	/**
	 * The constructor shows the shared dialog. doInBackground downloads the first URL off the main
	 * thread. onPostExecute, on the UI thread, caches the bitmap to a file, shows a copy
	 * downsampled for 100x100 and makes a tap open the file. It then adds one to dialog_hide and
	 * hides the dialog once that count reaches 30.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		public ImageDownloader(ImageView bmImage, Context context) {
			prgDialog.show();
			this.bmImage = bmImage;
		}

		/**
		 * Set from the first execute argument in doInBackground and read in onPostExecute to name
		 * the cache file.
		 */
		String url;

		protected Bitmap doInBackground(String... urls) {
			url = urls[0];
			Bitmap mIcon = null;
			// Any failure to open, read or decode leaves the result null, and onPostExecute still
			// receives it.
			try {
				InputStream in = new URL(url).openStream();
				mIcon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
			return mIcon;
		}

		protected void onPostExecute(Bitmap result) {
			final String imgurll=writeFileToInternalStorage(getActivity().getApplicationContext(), result,url);
			File imgurll1=new File(imgurll);
			bmImage.setImageBitmap(BitmapLoader.loadBitmap(imgurll1.getAbsolutePath(), 100, 100));
			bmImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri imgUri = Uri.parse("file://" + imgurll);
					intent.setDataAndType(imgUri, "image/*");
					startActivity(intent);
				}
			});
			// This count is shared with the cards' missing-part counts from get_saved_tuff.
			// Together they decide when the dialog is hidden.
			dialog_hide=dialog_hide+1;
			if(dialog_hide>=30){
				prgDialog.hide();
			}
		}
	}
}
