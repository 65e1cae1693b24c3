/*
 * Shows one target taken from the application's container data as a title tile with its name and
 * values, two circular progress bars and an attribute list underneath. onCreate reads the Target,
 * createView builds the whole layout in code, and fillData then writes into the labels, bars and
 * list that createView made, so the two must run in that order. Each bar is animated by a
 * background thread that posts one-percent steps to a Handler bound to the UI thread. The "in
 * time" bar runs first, and when it ends it starts the "realised" bar, but only if that bar is
 * visible; it is hidden when both percentages are equal.
 */
package pl.zallatia.android.wapromobile.activity.target;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class TargetDetailActivity extends BaseActivity
{	
	public static final float TitleSize = 14.7f;
    public static final int TitleColor = Color.rgb(0, 0, 0);
    private static final int BackgroundYellowColor = Color.rgb(255, 247, 222);
    public static final float DescriptionSize = 12.0f;
    public static final int DescriptionColor = Color.rgb(102, 102, 102);
    /**
     * The description label always reserves exactly two lines of height.
     */
    public static final int DescriptionLines = 2;
    /**
     * Milliseconds slept between one-percent steps; a bar ending at 80 takes 81 steps (0 to 80
     * inclusive), about 81 × 15 = 1215 ms.
     */
    public static final int PROGRESS_BAR_DELAY = 15; 
	
	private Label nameLabel;
	private Label descriptionLabel;
	private ProgressBar progressBarRealised;
	private ProgressBar progressBarRealisedInTime;

    /**
     * Stays null unless onCreate finds container data for this window; createMainPanel and the
     * animation threads read it without a null check.
     */
    private Target _target = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setWindowTitle("Szczegóły targetu");
        setDisplayHomeAsUpEnabled(true);
        
		try {
	        WaproMobileApplication app = (WaproMobileApplication) getApplication();
	        
	        // Container data is keyed by window type; when none is stored, no view is built and no
	        // content view is set.
	        EntityData ed = ((EntityData) app.getContainerData(WindowType.TargetDetail.getValue()));
	        if (ed != null)
	        {
				_target = (Target) ed.getFirstElement(new Entity(EntityType.Target.getValue()));
				// createView must come first: fillData writes to nameLabel and descriptionLabel
				// created in initializeTitleTile and looks up the attribute list inflated in
				// addScrollDetailsList.
				createView();
				fillData();			        
	        }		
		} catch (Exception e) {
			// Any failure while building or filling goes to the shared handler, so the screen can
			// be left partly built.
			ExceptionHandler.handleException(e);
		}
    }

    /**
     * Both progress setters are reached only through handler.post, so they run on the UI thread.
     */
    private void updateRealisedInTimeStatus(int status){
    	progressBarRealisedInTime.setProgress(status);
    }
    private void updateRealisedStatus(int status){
    	progressBarRealised.setProgress(status);
    }
    
    private void fillData() throws Exception 
    {
		if (_target != null)
		{
			nameLabel.setText(_target.getName());
			descriptionLabel.setText(_target.getTargetValueAndCurrentValueString());
		}
		else
		{
			nameLabel.setText("");
			descriptionLabel.setText("");			
		}
			
		// The attribute list comes from the inflated customer_card_detail_page layout; when that
		// layout has no such id, the list step is skipped.
		AttributeList attributeList = (AttributeList) findViewById(R.id.customerDetailInformationList);
		if (attributeList != null) {
			EntityData entityData = new EntityData();
			
			// The target is wrapped in a fresh EntityData under the Target entity so the
			// DataTargetCardDetail repository can read its fields.
			entityData.addEntityElement(new Entity(EntityType.Target.getValue()),
					_target);
			
			attributeList.showHeader(false);
			attributeList.fillList(new RepositoryIdentity(RepositoryType.DataTargetCardDetail.getValue()), 1, entityData, true);
		}	
		
		// Animates the "realised" bar; started after the "in time" bar finishes
		final Thread secondProgressBarLoading = new Thread(new Runnable() {
	         // The field initializer runs while the Runnable is being constructed inside fillData,
	         // on the UI thread, so the Handler posts to the UI thread and not to the worker.
	         private Handler handler = new Handler();
	         // The fraction is scaled to a whole percent and truncated by intValue; for example
	         // 0.456 × 100 = 45.6 gives 45.
	         int endPercent = _target.getCurrentValueInPercent().multiply(BigDecimal.valueOf(100)).intValue();
	         int pStatus = 0;
			
			@Override
			public void run() {
				// Each pass posts an update, sleeps, then advances by one; when endPercent is
				// negative the body never runs and only the final post sets the bar.
				while (pStatus <= endPercent) {
	                  handler.post(new Runnable() {
	                      public void run() {
	                    	  updateRealisedStatus(pStatus);
	                      }
	                  });
	                  try {
	                      //Just to display the progress slowly
	                      Thread.sleep(PROGRESS_BAR_DELAY);
	                  } catch (InterruptedException e) {
	                      // An interrupt is only printed; the loop keeps going.
	                      e.printStackTrace();
	                  }
	                  pStatus += 1;
	             }
	             // After the loop pStatus is endPercent + 1, so this last post pins the bar
	             // exactly at endPercent.
	             handler.post(new Runnable() {
	                 public void run() {
	                  updateRealisedStatus(endPercent);
	                 }
	             });
			}
		});
		
	     // The "in time" bar's thread is started at once; the "realised" thread above is only
	     // constructed here and started later.
	     new Thread(new Runnable() {
	         private Handler handler = new Handler();
	         int endPercent = _target.getCurrentTimeInPercent().multiply(BigDecimal.valueOf(100)).intValue();
	         int pStatus = 0;
	         
             @Override
             public void run() {
            	 while (pStatus <= endPercent) {
                     handler.post(new Runnable() {
                         public void run() {
                        	 updateRealisedInTimeStatus(pStatus);
                         }
                     });
                     try {
                         //Just to display the progress slowly
                         Thread.sleep(PROGRESS_BAR_DELAY);
                     } catch (InterruptedException e) {
                         e.printStackTrace();
                     }
                     pStatus += 1;
                }
                handler.post(new Runnable() {
                    public void run() {
                     updateRealisedInTimeStatus(endPercent);
                     // This runs on the UI thread after the first bar has finished, so the second
                     // animation only begins then; when the bars share a percentage the realised
                     // bar is GONE and never animated.
                     if (progressBarRealised.isVisible()){
                    	 secondProgressBarLoading.start();
                     }
                    }
                });
             }
         }).start();
    }
    
    /**
     * Builds a vertical root with the title panel on top and the scrolling details below, then
     * makes it the content view.
     */
    private void createView() 
    {
        LinearLayout tempRootLayout = createContentLayout();

        createMainPanel(tempRootLayout);

        addScrollDetailsList(tempRootLayout);

        setContentView(tempRootLayout);
    }
    
    private void addScrollDetailsList(LinearLayout tempRootLayout)
    {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, so its layout parameters are set explicitly before
		// it is added.
		ScrollView mainScrollView = (ScrollView)layoutInflater.inflate(R.layout.customer_card_detail_page, null);
        mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tempRootLayout.addView(mainScrollView, new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    
    private LinearLayout createContentLayout()
    {
        LinearLayout tempRootLayout = new LinearLayout(this);
        tempRootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        tempRootLayout.setLayoutParams(rootLayoutParams);
        return tempRootLayout;
    }
    
    private void createMainPanel(LinearLayout tempRootLayout)
    {
        Panel panel = new Panel(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(panelParams);
        panel.setBackgroundColor(Color.WHITE);

        Panel titlePanelImageTitle = new Panel(this);
        initializeTitleMainPanel(titlePanelImageTitle);

        Panel tempTitleTile = new Panel(this);
        initializeTitleTile(tempTitleTile);
        
        // The bars must exist before fillData starts the threads that update them.
        progressBarRealisedInTime = new ProgressBar(this, ProgressBar.ProgressBarType.Circle);
        progressBarRealised = new ProgressBar(this, ProgressBar.ProgressBarType.Circle);
        
        // BigDecimal.equals also compares scale, so 0.5 and 0.50 count as different and both bars
        // stay visible.
        if(_target.getCurrentValueInPercent().equals(_target.getCurrentTimeInPercent())){
        	progressBarRealised.setVisibility(View.GONE);
        }else{
        	progressBarRealised.setVisibility(View.VISIBLE);
        }
        
        // Row order is "in time" bar, "realised" bar, then the text tile.
        titlePanelImageTitle.addView(progressBarRealisedInTime);
        titlePanelImageTitle.addView(progressBarRealised);
        titlePanelImageTitle.addView(tempTitleTile);
        
        panel.addView(titlePanelImageTitle);
        tempRootLayout.addView(panel);
    }
    
    private void initializeTitleMainPanel(Panel titlePanelImageTitle)
    {
        LinearLayout.LayoutParams titlelayoutPanel = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titlePanelImageTitle.setLayoutParams(titlelayoutPanel);
        titlePanelImageTitle.setOrientation(LinearLayout.HORIZONTAL);
        // Top and bottom padding of 7 units scaled by DisplayMeasure for the screen.
        titlePanelImageTitle.setPadding(0,DisplayMeasure.getInstance()
        		.scalePixelLength(7),0,DisplayMeasure.getInstance()
        		.scalePixelLength(7));
        titlePanelImageTitle.setGravity(Gravity.CENTER_VERTICAL);
    }
    
    private void initializeTitleImage(ImageView imageView, int resourceId)
    {
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imageViewParams);
        imageView.setImageResource(resourceId);
        imageView.setPadding(
        		DisplayMeasure.getInstance().scalePixelLength(8),
        		0,
        		DisplayMeasure.getInstance().scalePixelLength(8),
        		0);
    }
    
    private void initializeTitleTile(Panel titleTile)
    {
        // Weight 1 lets the text tile take the row width left after the two bars.
        LinearLayout.LayoutParams tempTextNameLabelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        titleTile.setLayoutParams(tempTextNameLabelLayoutParams);
        titleTile.setOrientation(LinearLayout.VERTICAL);
        titleTile.setGravity(Gravity.CENTER_VERTICAL);
        titleTile.setPadding(30, 0, 0, 0);
        
        nameLabel = new Label(this);
        LayoutParams textNameLabelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameLabel.setLayoutParams(textNameLabelLayoutParams);
        nameLabel.setTextColor(TitleColor);
        nameLabel.setTypeface(Typeface.BOLD);
        nameLabel.setTextSize(TitleSize);
        // A long name stays on one line and is cut with an ellipsis at the end.
        nameLabel.setSingleLine();
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        
        descriptionLabel = new Label(this);
        LayoutParams textDescriptionLabelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionLabel.setLayoutParams(textDescriptionLabelLayoutParams);
        descriptionLabel.setTextColor(DescriptionColor);
        descriptionLabel.setTextSize(DescriptionSize);
        descriptionLabel.setLines(DescriptionLines);

        titleTile.addView(nameLabel);
        titleTile.addView(descriptionLabel);
    }
}
