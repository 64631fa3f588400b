/*
 * Shows a reading-timer screen with pages read, elapsed time and remaining time taken from the
 * launching Intent, plus an on/off toggle button added over the layout. The toggle's state lives
 * in the button's view id, which a click flips between 1 and 0 while swapping the image and
 * notifying the listener if one is set. Pressing back returns that id as currentStatus together
 * with istimer, so the caller can read the final state.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class timerActivity extends Activity{
	private ImageButton toggleButton;
	
	private TextView pagesReadText;
	private TextView elapsedText;
	private TextView remainingText;

	private  ImageView image;

	/**
	 * Gets onConfirm when the toggle turns off and onCancel when it turns on; while it is null,
	 * nothing is notified.
	 */
	private SimpleListener listener = null;
	  
	// the opposite of the status received; the toggle's own state is what goes back
	private int returnStatus;
	
	
     /**
      * Returns "istimer" = true and the toggle's state (its id: 1 on, 0 off), then closes the
      * screen.
      */
     public void onBackPressed(){
    	 System.out.println("on back pressed called from timer activity");
    	
    	Intent I = new Intent();
		I.putExtra("istimer", true);
		I.putExtra("currentStatus",toggleButton.getId());
		setResult(RESULT_OK, I);
		finish();
	}
	
   	
	
    protected void onCreate(Bundle savedArg)
    {
        super.onCreate(savedArg);
        this.setContentView(R.layout.timer_phone);
       
        
       
        
        RelativeLayout mBackround;
        mBackround = (RelativeLayout)findViewById(R.id.background);
     		
     	
        System.out.println("on create timer Activity");
        
        image = (ImageView)findViewById(R.id.imageView1);
        
        
        // Padding is in pixels: 30 left and right, 15 on top, none below.
        image.setPadding(30,15,30,0);
        
        RelativeLayout.LayoutParams param;
        // A wrap-content size centred horizontally in the RelativeLayout, used when the toggle is
        // added at the end of onCreate.
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       		
        param.addRule(RelativeLayout.CENTER_HORIZONTAL); 
        
        // The launching Intent must carry extras; with none, getExtras gives null and the next
        // line throws. A missing currentStatus reads as 0, which is off.
        Bundle extras = getIntent().getExtras();
     	int currStatus = extras.getInt("currentStatus");
     	String pagesRead = extras.getString("pagesRead");
     	String TimeElapsed = extras.getString("TimeElapse");
     	String TimeToGo = extras.getString("duringTime");
     	
        toggleButton = new ImageButton(this);
        
        // Only 1 counts as on. Example: status 1 shows on_toggle and sets returnStatus to 0, and
        // any other value shows off_toggle with returnStatus 1.
        if(currStatus == 1)       	
        {

        	toggleButton.setImageResource(R.drawable.on_toggle);
        	returnStatus = 0;
        }
        else
        {
        	toggleButton.setImageResource(R.drawable.off_toggle);  
        	returnStatus = 1;
        }
        
        toggleButton.setBackgroundColor(Color.TRANSPARENT);
        // the button id holds the current toggle state
        toggleButton.setId(currStatus);
        toggleButton.setOnClickListener( new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		 System.out.println("setOnClickListener////// button clicked");
        		// Reads the state from the id and writes the flipped value back, so the next click
        		// and onBackPressed see it.
        		if(toggleButton.getId()==1)
        		{
        			
        			toggleButton.setId(0);
        			toggleButton.setImageResource(R.drawable.off_toggle);  
        			toggleButton.setBackgroundColor(Color.TRANSPARENT);
        			 System.out.println("unclicked");
        			 if( listener != null ) 
							   listener.onConfirm(); 
        			
        			
        		}
        		else
      			{
      				toggleButton.setId(1);
      				toggleButton.setImageResource(R.drawable.on_toggle);
      				toggleButton.setBackgroundColor(Color.TRANSPARENT);
      				 System.out.println("clicked");
      				if( listener != null ) 
						   listener.onCancel();
      				
      				
      				
      			}
        		
        		
        	}
        	
        }
        	
        );
        
               
     	
        pagesReadText = (TextView)findViewById(R.id.pages_read);
     	elapsedText = (TextView)findViewById(R.id.during);
     	remainingText = (TextView)findViewById(R.id.remain);
     		
     		// A missing string extra is null, which setText shows as empty text.
     		pagesReadText.setText(pagesRead);
     		elapsedText.setText(TimeElapsed);
     		remainingText.setText(TimeToGo);
     		
     		
     		
     		
     		// Adds the toggle on top of the views from setContentView rather than into that
     		// layout's hierarchy.
     		addContentView(toggleButton, param);
		
		
     	
     	
        
    }
     
    

    
 
    
	
	
}
