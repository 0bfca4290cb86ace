/*
 * Gives visual feedback on a view acting as a drop target during a drag. At drag start it accepts
 * only plain-text clips and marks the view with the start look: green text, a tint, or the
 * scale_loop animation, depending on the view type. Entering switches to the red or scale_loop2
 * look, and exiting restores the start look. A drop or the end of the drag restores the neutral
 * look, and the end of the drag also shows a toast saying whether the drop was handled.
 */
package com.qualalin.truedraganddrop.listener;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualalin.truedraganddrop.R;

@SuppressLint("NewApi")
public class OnDragEventListener implements View.OnDragListener {

	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {
		int action = event.getAction();
		boolean res = false;
		switch (action){
		case DragEvent.ACTION_DRAG_STARTED:
            if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
            	    // TextView is checked before ImageView, so subclasses such as Button or
            	    // EditText take the text-colour branch.
            	    if (v instanceof TextView){
	        		   ((TextView)v).setTextColor(Color.GREEN);
	                   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop));
            	   } else if (v instanceof ImageView){
	       			((ImageView)v).clearColorFilter();
	       			((ImageView)v).setColorFilter(0x3300ff00);
            	   } else {
            		   // Stops any running animation before starting the repeating scale loop.
            		   v.clearAnimation();
            		   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop));
            	   }
                   v.invalidate();
                   res = true;
               }
            else {
               // Rejecting here means the system sends this view no further events for this drag
               // until the final drag-ended event.
               res = false;
               }
            break;
		case DragEvent.ACTION_DRAG_LOCATION:
			res = true;
            break;
		case DragEvent.ACTION_DROP:
			// Only the first clip item is read.
			ClipData.Item item = event.getClipData().getItemAt(0);
			String dragData = (String) item.getText();
			Toast.makeText(v.getContext(), "Dragged data is " + dragData, Toast.LENGTH_LONG);
			// A drop clears the highlight the same way the drag-ended case does.
			if (v instanceof TextView){
	    		   ((TextView)v).setTextColor(Color.BLACK);
	    		   v.clearAnimation();
	       	   } else if (v instanceof ImageView){
				    ((ImageView)v).clearColorFilter();
	       	   } else {
	       		   v.clearAnimation();
	       	   }
	       v.invalidate();
	       res = true;
            break;
		case DragEvent.ACTION_DRAG_ENDED:
			// Drag-ended also reaches views that accepted the start but got no drop, so this reset
			// removes the start highlight everywhere.
			if (v instanceof TextView){
				   ((TextView)v).setTextColor(Color.BLACK);
				   v.clearAnimation();
	       	   } else if (v instanceof ImageView){
				    ((ImageView)v).clearColorFilter();
	       	   } else {
				    v.clearAnimation();
	       	   }
            v.invalidate();
            // getResult is true only when some target returned true for the drop. Each listener
            // view that receives this event shows its own toast.
            if (event.getResult()){
               Toast.makeText(v.getContext(), "The drop was handled.", Toast.LENGTH_LONG).show();
               }
            else {
               Toast.makeText(v.getContext(), "The drop didn't work.", Toast.LENGTH_LONG).show();
               }
            res = true;
            break;
		// Entering swaps the start look for the entered look: red text, a different tint, or the
		// scale_loop2 animation.
		case DragEvent.ACTION_DRAG_ENTERED:
			if (v instanceof TextView){
				   v.clearAnimation();
				   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop2));
				   ((TextView)v).setTextColor(Color.RED);
	       	   } else if (v instanceof ImageView){
				     ((ImageView)v).clearColorFilter();
				     ((ImageView)v).setColorFilter(0x33ff0000);
	       	   } else {
	       		   v.clearAnimation();
	       		   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop2));
	       	   }
            v.invalidate();
            res = true;
            break;
		// Exiting restores exactly the look set at drag start.
		case DragEvent.ACTION_DRAG_EXITED:
			if (v instanceof TextView){
				   v.clearAnimation();
				   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop));
				   ((TextView)v).setTextColor(Color.GREEN);
	       	   } else if (v instanceof ImageView){
				     ((ImageView)v).clearColorFilter();
				     ((ImageView)v).setColorFilter(0x3300ff00);
	       	   } else {
	       		   v.clearAnimation();
	       		   v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_loop));
	       	   }
            v.invalidate();
            res = true;
            break;
			 default: 
            // Unrecognised actions are logged but still answered true.
            Log.e("DragDrop Example","Unknown action type received by OnDragListener.");
            res = true;
            break;	
		}
		return res;
	}
}
