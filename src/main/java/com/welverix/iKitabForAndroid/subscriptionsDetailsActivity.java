/*
 * Shows one subscription category and lets the user buy one of three plans, then sends them to a
 * payment page in the browser. onCreate reads the launching intent's extras, picks the category
 * picture and labels the three plan buttons. Each plan button stores its plan in subscriptionType,
 * then either opens loginPage or shows a confirmation dialog. Confirming calls
 * startSubscriptionOrder, which submits a SubscriptionOrder on a background thread, posts result
 * dialogs back through layout and finally opens the payment URL. The fields email, userId,
 * categoryId and subscriptionType are shared across these steps, so subscriptionType must be set
 * before the order starts.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ebook.webservice.SubscriptionOrder;
import app.text.arabic.ArabicText;
import soap.client.ServerException;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Activity-managed dialogs are used: showDialog(id) leads to onCreateDialog(id), which builds the
 * dialog for that id.
 */
public class subscriptionsDetailsActivity extends Activity {

	
	/**
	 * Holds the key of the pair returned by loadCurrentUser(); an empty or null value makes
	 * startSubscriptionOrder send the user to the login page instead of ordering.
	 */
	private String email="";
	/**
	 * Value of the same current-user pair; it is sent with the order, and the payment URL does not
	 * include it.
	 */
	private  String userId="";	
	private TextView info, title;
	private Context context;
	/**
	 * Dialog ids come in pairs: the plain name uses ArabicText.reshape on its strings, and the
	 * _eng or _ENG twin uses the English resources. In this class, showDialog is called with
	 * DIALOG_BUY_NOW, DIALOG_BUY_NOW_ENG, DIALOG_ERROR_PURCHASE and DIALOG_Already_PURCHASE.
	 */
	static final int  DIALOG_CONNECTION_FAILED_SYNC=1, DIALOG_SYNC_WS_ERROR= 2,
			DIALOG_BUY_NOW=18, DIALOG_BUY_NOW_ENG=19,
			DIALOG_CONNECTION_FAILED=23, DIALOG_CONNECTION_FAILED_ENG=24,DIALOG_BOOK_ALREADY_EXIST=25, DIALOG_BOOK_ALREADY_EXIST_eng=26
			,DIALOG_BOOK_BOUGHT_EXIST=27, DIALOG_BOOK_BOUGHT_EXIST_eng=28,  DIALOG_BOOK_ADDED=29, DIALOG_BOOK_ADDED_eng=30
			,DIALOG_SUCCESSFUL_PURCHASE= 31, DIALOG_SUCCESSFUL_PURCHASE_eng= 32, DIALOG_ERROR_PURCHASE=33 , DIALOG_ERROR_PURCHASE_ENG=34
			,DIALOG_Already_PURCHASE=35,  DIALOG_Already_PURCHASE_eng=36;
	/**
	 * Read from the "subprefix" extra in onCreate.
	 */
	private String subprefix;
	/**
	 * Read from the "catid" extra; it chooses the picture and is sent both in the order and as the
	 * "sb" URL parameter.
	 */
	private int categoryId; 
	/**
	 * Set by the plan button that was tapped, and read only when the order is actually placed.
	 */
	private int subscriptionType; // 1=monthly, 2=semiannual, 3=annual
	/**
	 * Root view of the screen; the background thread posts Runnables to it so dialogs and the
	 * login screen are opened on the UI thread.
	 */
	private View layout;
	
	/**
	 * Places the order for the current categoryId and subscriptionType, or sends the user to log
	 * in first if no email is known.
	 */
	private void startSubscriptionOrder()
	{
		// The user is re-read here, not only in onCreate, because a login may have finished after
		// the screen was created.
		if(((iKitabApp) getApplication()).loadCurrentUser()!=null){
			email= ((iKitabApp) getApplication()).loadCurrentUser().getKey();
			userId=((iKitabApp) getApplication()).loadCurrentUser().getValue();
		}
		// Without an email the login page opens with request code 0 and no order is placed in this
		// call; the user has to confirm a plan again afterwards.
		if(email==null || email.length()==0){ 
			// goto login page
			Intent logInPage= new Intent(context, loginPage.class);
			this.startActivityForResult(logInPage, 0);
		}
		else
		{
			// Debug trace of the order inputs.
			System.out.println("########userId: "+userId+", email: "+email+", catId: "+categoryId+", subtype: "+subscriptionType);
			// categoryId goes to the order as text, e.g. 3 becomes "3"; the object is final so the
			// Runnable below can capture it.
			final SubscriptionOrder orderSoapObj= new SubscriptionOrder(userId, email, categoryId+"", subscriptionType);
					{
						// pass the request into a new thread
						Thread t=	new Thread(new Runnable(){
								
							// the run method will call the web service interface in a new thread
							public void run(){
									try {		
										System.out.println("CreateOrderAudiWebServiceInterface try");
										// submit() must come before getResponse(), and the ref
										// number and total are read only after both have run.
										orderSoapObj.submit();
										orderSoapObj.getResponse();
										
									 String  refnum=orderSoapObj.getRefNum();
										System.out.println("refNum: "+ refnum);
										// The ref number doubles as a status code: negative means
										// failure, 2 means already purchased, and any other value
										// goes on to payment.
										int code=Integer.parseInt(refnum);
										// Failure shows the Arabic error dialog on the UI thread,
										// and the return keeps the browser from opening.
										if (code<0)	 // indicates failure
										{
											layout.post(new Runnable() {
												@Override
												public void run() {
													showDialog(DIALOG_ERROR_PURCHASE);
												}
											});
											return;
										}
										// Zero and any positive code other than 2 (e.g. "1045")
										// fall through to the payment step unchanged.
										if (code==0)
										{ }
										else if (code==2)
										{ 
											// Code 2 shows the already-purchased dialog and stops
											// before the payment page.
											layout.post(new Runnable() {
												@Override
												public void run() {
													showDialog(DIALOG_Already_PURCHASE);
												}
											});
											return;
										}
										
										// opening the web browser with the specific URL for payment gateway

										String url="";
										// The query values are copied into locals so the URL is
										// built from one consistent snapshot of the fields.
										String uemail=email;
										String urefnum=refnum;
										String uamount="";
										String usubType=""+subscriptionType;
										String uCategId=categoryId+"";	

										uemail = uemail.replace("@", "%40");

										// The amount mirrors the button labels: plan 1 is 5.99,
										// plan 2 is 29.99 and plan 3 is 59.99. Any other type
										// leaves amount empty.
										if (subscriptionType==1)
										{uamount="5.99";}
										else if (subscriptionType==2)
										{uamount="29.99";}
										else if (subscriptionType==3)
										{uamount="59.99";}
										
										// Example: email a%40b.com, plan 2, refnum 1045 and
										// category 3 give
										// ...?email=a%40b.com&amount=29.99&refnum=1045&ty=2&sb=3.
										url="https://www.bookstore.example/ebook_perapp/subscription_android_latest.aspx?email="+ uemail + "&amount="+ uamount + "&refnum="+ urefnum+ "&ty="+ usubType + "&sb="
												+ uCategId;
										
									
										
										// When the server total is zero, the same query is sent to
										// the page with the trailing "f" instead; both comparisons
										// test the unboxed value against zero.
										Double totalAmount=	orderSoapObj.getTotal();
										if(totalAmount==0.0|| totalAmount==0){
											// nothing to pay: use the free order page
											url="https://www.bookstore.example/ebook_perapp/subscription_android_latestf.aspx?email="+ uemail + "&amount="+ uamount + "&refnum="+ urefnum+ "&ty="+ usubType + "&sb="
													+ uCategId;

										}

										// Debug trace of the final URL.
										System.out.println("URL: \n" +url);
										Uri uri = Uri.parse(url);
										// ACTION_VIEW hands the https URL to whatever app handles
										// web links, usually the browser.
										Intent intnt = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(intnt);

			
									} catch (UnknownHostException unknownHostException) {
										// Network, server and parse errors are only logged to
										// stdout; no dialog is shown for them, so the user sees
										// nothing happen.
										System.out
												.println("UnknownHostException: "
														+ unknownHostException.toString());
									}
								    catch (ServerException se) {
								    	 System.out.println("SoapFault: " + se.toString());
								    }
								    catch (XmlPullParserException xe) {
								    	 System.out.println("XmlPullParserException: " + xe.toString());
								    	 
								    }
							        
							        catch (IOException error1) {
								    	 System.out.println("IOException: " + error1.toString());
								    	
							    }
							}
						});
						// start() returns at once; the click handler that called this method never
						// waits for the order.
						t.start();
					}
		}
	}

	
	/**
	 * Requires extras on the launching intent: "subtitle", "lang", "subprefix" and "catid". A
	 * missing bundle fails at the first getString.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subscription_details);
		info = (TextView)findViewById(R.id.sub_info);
		title= (TextView) findViewById(R.id.sub_title);
		ImageView pic= (ImageView) findViewById(R.id.sub_pic);
		layout=findViewById(R.id.sub_details_layout);
		context=this;
		
		Bundle b=getIntent().getExtras();
		title.setText(b.getString("subtitle"));
		// Selects the Arabic description and button labels when true.
		boolean isArabic= b.getBoolean("lang");
		// Preloads the user so the fields are filled even if no order is ever placed.
		if(((iKitabApp) getApplication()).loadCurrentUser()!=null){
			email= ((iKitabApp) getApplication()).loadCurrentUser().getKey();
			userId=((iKitabApp) getApplication()).loadCurrentUser().getValue();
		}
		
		// English text is set first and replaced when the Arabic flag is set.
		info.setText(R.string.subscription_mini_description);
		if(isArabic)
			info.setText(R.string.subscription_mini_description_ar);
		subprefix= b.getString("subprefix");
		categoryId= (int) b.getInt("catid");
		
		// Categories 1 to 8 and 18 get a picture; any other id leaves the image view's layout
		// background in place.
		if(categoryId==1)
		pic.setBackgroundResource(R.drawable.literature1);
	else if(categoryId==2)
		pic.setBackgroundResource(R.drawable.religion1);
	else if(categoryId==3)
		pic.setBackgroundResource(R.drawable.business);
	else if(categoryId==4)
		pic.setBackgroundResource(R.drawable.family);
	else if(categoryId==5)
		pic.setBackgroundResource(R.drawable.bio);
	else if(categoryId==6)
		pic.setBackgroundResource(R.drawable.health1);
	else if(categoryId==7)
		pic.setBackgroundResource(R.drawable.teenagers);
	else if(categoryId==8)
		pic.setBackgroundResource(R.drawable.pol);
		
	else if(categoryId==18)
	{
		pic.setBackgroundResource(R.drawable.ikitab_unl_500);
	}
		
		
		// Back simply closes this screen.
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
			);
		 Button subscription1 = (Button)findViewById(R.id.sub_button1);
		 Button subscription2 = (Button)findViewById(R.id.sub_button2);
		 Button subscription3 = (Button)findViewById(R.id.sub_button3);
		 // These labels must stay in step with the amounts chosen in startSubscriptionOrder.
		 subscription1.setText("5.99$/month");
		 subscription2.setText("29.99$/6 month");
		 subscription3.setText("59.99$/year");
		 // Arabic versions of the three labels replace the English ones.
		 if(isArabic)
		 {
			 subscription1.setText(" \u0665.\u0669\u0669$/\u0627\u0644\u0634\u0647\u0631 ");
			 subscription2.setText("\u0662\u0669.\u0669\u0669$/\u0666 \u0623\u0634\u0647\u0631");
			 subscription3.setText("\u0665\u0669.\u0669\u0669$/\u0627\u0644\u0633\u0646\u0629 ");
			 
		 }
		 // Each plan button follows the same steps. It stores its plan number first, then opens
		 // the login page if there is no user, or otherwise shows the confirmation dialog. Which
		 // confirmation dialog appears depends on isNightMode(): true gives DIALOG_BUY_NOW and
		 // false gives DIALOG_BUY_NOW_ENG.
		 subscription1.setOnClickListener(
					   new View.OnClickListener() {
							public void onClick(View v) {
								subscriptionType=1;
								if(((iKitabApp) getApplication()).loadCurrentUser()==null)
								{					
									// The login launch is posted to layout and runs after this
									// click handler returns.
									layout.post(new Runnable() {
										@Override
										public void run() {
											Intent logInPage= new Intent(context, loginPage.class);
											startActivityForResult(logInPage, 0);
										}
									});
								}
								
								else
					            showDialog(((iKitabApp) getApplication()).isNightMode()?DIALOG_BUY_NOW:DIALOG_BUY_NOW_ENG);
							}
					   	}
					);
		 // Same as the first plan button, with plan 2.
		 subscription2.setOnClickListener(
				   new View.OnClickListener() {
						public void onClick(View v) {
							subscriptionType=2;
							if(((iKitabApp) getApplication()).loadCurrentUser()==null)
							{					
								layout.post(new Runnable() {
									@Override
									public void run() {
										Intent logInPage= new Intent(context, loginPage.class);
										startActivityForResult(logInPage, 0);
									}
								});
							}
							
							else
				            showDialog(((iKitabApp) getApplication()).isNightMode()?DIALOG_BUY_NOW:DIALOG_BUY_NOW_ENG);
						}
				   	}
				);
		 // Same as the first plan button, with plan 3.
		 subscription3.setOnClickListener(
				   new View.OnClickListener() {
						public void onClick(View v) {
							subscriptionType=3;
							if(((iKitabApp) getApplication()).loadCurrentUser()==null)
							{					
								layout.post(new Runnable() {
									@Override
									public void run() {
										Intent logInPage= new Intent(context, loginPage.class);
										startActivityForResult(logInPage, 0);
									}
								});
							}
							
							else
				            showDialog(((iKitabApp) getApplication()).isNightMode()?DIALOG_BUY_NOW:DIALOG_BUY_NOW_ENG);
						}
				   	}
				);

		 
		 
	}

	
	
	 /**
	  * Activity calls this only the first time an id is shown and then reuses that dialog, so one
	  * buy dialog serves all three plans. This works because subscriptionType is read when the
	  * order starts, not when the dialog is built. Each case fills the shared builder and breaks
	  * to the create() at the end; an unknown id yields a dialog with nothing set.
	  */
	 protected Dialog onCreateDialog(int id) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        TextView textV ;
	        

	        switch (id) {

	    // The Arabic cases pass every string through ArabicText.reshape and right-align the body
	    // text.
	    case DIALOG_CONNECTION_FAILED_SYNC:
	    	 System.out.println("DIALOG_CONNECTION_FAILED_SYNC");
	             textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.conn_sync_fail)));
	            
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.conn_fail)));
	             
	             builder.setView(textV);
	            
	       	    builder 
	       		              
	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	       		                   public void onClick(DialogInterface dialog, int id) {
	       	  	                	  
	       	  	                   }
	       	               });
	       		              break;
	   
	    // Its positive button calls startSubscriptionOrder, which reads subscriptionType and the
	    // user at that moment.
	    case  DIALOG_BUY_NOW:
	    	System.out.println("DIALOG_BUY_NOW");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.sub_now_body)));
	         
	          textV.setTextSize(20);
	          textV.setGravity(Gravity.RIGHT);
	        // The message is set directly on the builder.
	        builder.setMessage(ArabicText.reshape(this.getString(R.string.sub_now_body)))
	               .setPositiveButton(ArabicText.reshape(this.getString(R.string.sub_now_button)), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   System.out.println("Clicked on buy now!!!!");
	                // Confirm button    	
	                	startSubscriptionOrder();
	                   }
	               })
	        
	               .setNegativeButton(ArabicText.reshape(this.getString(R.string.Cancel_string)), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                    // User cancelled the dialog
	                   }
	               });
	        
	       break;
	        
	    // English twin of the buy dialog; it uses the string resources without reshaping and also
	    // leads to startSubscriptionOrder.
	    case  DIALOG_BUY_NOW_ENG:
    	System.out.println("DIALOG_BUY_NOW_ENG");
          textV= new TextView(this);
          
          textV.setText(R.string.sub_now_body_eng);
         
          textV.setGravity(Gravity.RIGHT);
        builder.setMessage(R.string.sub_now_body_eng)
               .setPositiveButton(this.getString(R.string.sub_now_button_eng), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   
                // Confirm button    	
                	startSubscriptionOrder();
                   }
               })
        
               .setNegativeButton(this.getString(R.string.Cancel_string_eng), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                   }
               });
        
       break;
       
    
	    // Informational dialogs like this one have only a negative button; its empty handler just
	    // lets the dialog dismiss.
	    case DIALOG_CONNECTION_FAILED:
	    	 System.out.println("DIALOG_SIGNOUT_FAILED");
	        
	    		 textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.connection_failed)));
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.connection_failed_title)));
	             
	             builder.setView(textV);
	        
	        
	          builder
	                 .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int id) {
	                      // User cancelled the dialog
	                     }
	                 });
	          break;
	          
	           
	    	    // English connection-failure text, still passed through reshape like the Arabic
	    	    // case.
	    	    case DIALOG_CONNECTION_FAILED_ENG:
		    	 System.out.println("DIALOG_SIGNOUT_FAILED");
		        
		    		 textV= new TextView(this);
		             
		             textV.setText(ArabicText.reshape(this.getString(R.string.connection_failed_eng)));
		             textV.setGravity(Gravity.RIGHT);
		             builder.setTitle(ArabicText.reshape(this.getString(R.string.connection_failed_title_eng)));
		             
		             builder.setView(textV);
		        
		        
		          builder
		                 .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
		                     public void onClick(DialogInterface dialog, int id) {
		                      // User cancelled the dialog
		                     }
		                 });
		          break;    
	         
	          
	    	    // The dialogs from here to the purchase results show a title plus a right-aligned
	    	    // TextView as the body.
	    	    case  DIALOG_BOOK_ALREADY_EXIST: 
	    	 System.out.println("DIALOG_SIGNOUT_FAILED");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.already_exists)));
	         
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.already_exists_tit)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	                	  
	    	  	                   }
	    	               });
	    
	    		              break;  
	    		              
	    	    case  DIALOG_BOOK_ALREADY_EXIST_eng:
	          
	    	 System.out.println("DIALOG_SIGNOUT_FAILED");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.already_exists_eng)));
	         
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.already_exists_tit_eng)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	               	  
	    	  	                   }
	    	               });
	    		              break; 
	    		              
	    	    case  DIALOG_BOOK_BOUGHT_EXIST:
	    	 System.out.println("DIALOG_SIGNOUT_FAILED");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.bought_book)));
	         
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.bought_book_tit)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	                	  
	    	  	                   }
	    	               });
	    		              break; 
	    		              
	    	    case  DIALOG_BOOK_BOUGHT_EXIST_eng:
	    	 System.out.println("DIALOG_SIGNOUT_FAILED");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.bought_book_eng)));
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.bought_book_tit_eng)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string_eng)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	                	  
	    	  	                   }
	    	               });
	    		              break; 
	    		              
	    	    // The body is a WebView with JavaScript on, playing a local asset animation. This
	    	    // case returns its dialog directly instead of breaking.
	    	    case  DIALOG_BOOK_ADDED:
	    	    	  
	    		 System.out.println("DIALOG_BOOK_ADDED");
	    		
	    		 WebView visitPage= new WebView(this);
	    		 visitPage.getSettings().setJavaScriptEnabled(true);
	    		 visitPage.loadUrl("file:///android_asset/anim_check1.html");
	   
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.added_book_tit)));
	         
	          
	          
	    	    builder.setView(visitPage);
	    	    builder.setIcon(R.drawable.animated_check);
	    	    return builder.create();
	    		             
	    		              
	    	    // Same as the Arabic case, but it breaks to the shared create() call.
	    	    case  DIALOG_BOOK_ADDED_eng:
	    	    	
	    		 System.out.println("DIALOG_BOOK_ADDED_eng");
	    		 WebView visitPage1= new WebView(this);
	    		 visitPage1.getSettings().setJavaScriptEnabled(true);
	    		 visitPage1.loadUrl("file:///android_asset/anim_check1.html");
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.added_book_tit_eng)));
	          builder.setIcon(R.drawable.animated_check);
	          
	    	    builder.setView(visitPage1);
	    	    
	    		              break;  
	    	
	    	    	    case  DIALOG_SUCCESSFUL_PURCHASE:
	    	    	    	  
	    	 System.out.println("DIALOG_SUCCESSFUL_PURCHASE");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.successful_puchase_book)));
	         
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.successful_puchase_book_tit)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	                	  
	    	  	                   }
	    	               });
	    		              break; 
	    		              
	    	    case  DIALOG_SUCCESSFUL_PURCHASE_eng:
	    	    		           
	    	 System.out.println("DIALOG_SUCCESSFUL_PURCHASE_eng");
	          textV= new TextView(this);
	          
	          textV.setText(ArabicText.reshape(this.getString(R.string.successful_puchase_book_eng)));       
	          textV.setGravity(Gravity.RIGHT);
	          builder.setTitle(ArabicText.reshape(this.getString(R.string.successful_puchase_book_tit_eng)));
	          
	          builder.setView(textV);
	         
	    	    builder 
	    		              
	    		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	    		                   public void onClick(DialogInterface dialog, int id) {
	    	  	                	  
	    	  	                   }
	    	               });
	    		              break; 
	    		              
	    	    // Shown by startSubscriptionOrder when the ref number is negative.
	    	    case DIALOG_ERROR_PURCHASE:
	    	   	    	  
	       	 System.out.println("DIALOG_ERROR_PURCHASE");
	             textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.error_puchase_book)));
	            
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.error_puchase_book_tit)));
	             
	             builder.setView(textV);
	             builder.setIcon(R.drawable.animated_check);
	            
	       	    builder 
	       		              
	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	       		                   public void onClick(DialogInterface dialog, int id) {
	       	  	                	  
	       	  	                   }
	       	               });
	       		              break;  
	       		              
	    	    case DIALOG_ERROR_PURCHASE_ENG:
	    	   	    	  
	       	 System.out.println("DIALOG_ERROR_PURCHASE_ENG");
	             textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.error_puchase_book_eng)));
	            
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.error_puchase_book_tit_eng)));
	             
	             builder.setView(textV);
	            
	       	    builder 
	       		              
	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	       		                   public void onClick(DialogInterface dialog, int id) {
	       	  	                	  
	       	  	                   }
	       	               });
	       		              break; 
	     
	    		              
	    	      // Shown by startSubscriptionOrder when the ref number is 2.
	    	      case DIALOG_Already_PURCHASE:
	    	   	    	  
	       	 System.out.println("DIALOG_Already_PURCHASE");
	             textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.already_puchase_book)));
	            
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.already_puchase_book_tit)));
	             
	             builder.setView(textV);
	            
	       	    builder 
	       		              
	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	       		                   public void onClick(DialogInterface dialog, int id) {
	       	  	                	  
	       	  	                   }
	       	               });
	       		              break; 
	       		              
	    	      case DIALOG_Already_PURCHASE_eng:
	    	   	    	  
	       	 System.out.println("DIALOG_Already_PURCHASE_eng");
	             textV= new TextView(this);
	             
	             textV.setText(ArabicText.reshape(this.getString(R.string.already_puchase_book_eng)));
	            
	             textV.setGravity(Gravity.RIGHT);
	             builder.setTitle(ArabicText.reshape(this.getString(R.string.already_puchase_book_tit_eng)));
	             
	             builder.setView(textV);
	            
	       	    builder 
	       		              
	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	       		                   public void onClick(DialogInterface dialog, int id) {
	       	  	                	  
	       	  	                   }
	       	               });
	       		              break;

	    		    // Sync error message with a single OK button.
	    		    case DIALOG_SYNC_WS_ERROR:
	       	    	
	 	       	 System.out.println("DIALOG_SYNC_WS_ERROR");
	 	             textV= new TextView(this);
	 	             
	 	             textV.setText(ArabicText.reshape(this.getString(R.string.sync_error_trylater)));
	 	            
	 	             textV.setGravity(Gravity.RIGHT);
	 	             builder.setTitle(ArabicText.reshape(this.getString(R.string.sync_error)));
	 	             
	 	             builder.setView(textV);
	 	            
	 	       	    builder 
	 	       		              
	 	       		               .setNegativeButton(ArabicText.reshape(this.getString(R.string.OK_string)), new DialogInterface.OnClickListener() {
	 	       		                   public void onClick(DialogInterface dialog, int id) {
	 	       	  	                	  
	 	       	  	                   }
	 	       	               });

	       	        break;
	            
	    	    } // end of switch statement


	        // Create the AlertDialog object and return it
	    	    
	        return builder.create();

	 }
	 
	 
}
