/*
 * Keeps one RadioButton checked at a time among the children, whether a button is a direct child
 * or sits inside a child layout. When a child is added, addView records an already-checked button
 * as the checked one. The hierarchy listener then gives that button an id if it has none and
 * attaches the shared CheckChangeHandler. When a button is checked, the handler unchecks the
 * previous button by id and reports the new id to the OnCheckedChangeListener. ignoreCheckChange
 * is raised around every uncheck the group makes itself, so those changes don't come back into the
 * handler.
 */
package com.zenvirix.baicaihui.base.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class MyRadioGroup extends LinearLayout {
    /**
     * Id of the checked button, or -1 when none is checked. setRadioChecked finds the button again
     * by this id through findViewById.
     */
    private int checkedId = -1;
    
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    // when true, checkChangeListener discards events
    private boolean ignoreCheckChange = false;
    private OnCheckedChangeListener checkedCallback;
    private HierarchyListener hierarchyListener;

    /**
     * A group created in code is vertical, while the XML constructor leaves orientation to the
     * attributes and LinearLayout's default.
     */
    public MyRadioGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }
    
    /**
     * The group's own hierarchy listener is installed through super, because the override below
     * only stores a delegate. Without this step, added buttons would never get the check handler.
     */
    private void initListeners() {
    	checkChangeListener = new CheckChangeHandler();
    	hierarchyListener = new HierarchyListener();
		super.setOnHierarchyChangeListener(hierarchyListener);
    }
    
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
    	// The group's listener stays installed. A caller's listener is kept as the delegate and
    	// hears each add and remove after the group has handled it.
    	hierarchyListener.delegate = listener;
    }
    
    @Override
	protected void onFinishInflate() {
    	super.onFinishInflate();
    	// A button inflated as checked has already set checkedId in addView. Here it is checked
    	// again with events ignored, and setCheckedId reports its id to any listener set by now.
    	if (checkedId != -1) {
            ignoreCheckChange = true;
            setRadioChecked(checkedId, true);
            ignoreCheckChange = false;
            setCheckedId(checkedId);
        }
	}
    
    @Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
    	// This runs before super.addView, so the check handler is not attached yet. A checked
    	// button coming in takes over from the current one, which is unchecked by id with events
    	// ignored.
    	if (child instanceof RadioButton) {
    		RadioButton button = (RadioButton) child;
    		
    		if (button.isChecked()) {
                ignoreCheckChange = true;
                if (checkedId != -1) {
                	setRadioChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(button.getId());
            }
    		
    	}
    	else if(child instanceof ViewGroup){
    		RadioButton button = findRadioButton((ViewGroup)child);
    		if(button != null && button.isChecked()){
    			
    			ignoreCheckChange = true;
                if (checkedId != -1) {
                	setRadioChecked(checkedId, false);
                }
                ignoreCheckChange = false;
                setCheckedId(button.getId());
    		}
    	}
    	super.addView(child, index, params);
	}
    
    /**
     * Scans the direct children of vg. The result is the last RadioButton found among them, or
     * null when there is none.
     */
    public RadioButton findRadioButton(ViewGroup vg) {
    	RadioButton button = null;
    	int len = vg.getChildCount();
    	for(int i = 0; i < len; ++i){
    		if(vg.getChildAt(i) instanceof RadioButton){
    			button = (RadioButton) vg.getChildAt(i);
    		}
    		else if(vg.getChildAt(i) instanceof ViewGroup){
    			findRadioButton((ViewGroup)vg.getChildAt(i));
    		}
    	}
    	return button;
    }
    
    /**
     * Every change of the checked id goes through here, so the callback fires even when the id is
     * the same as before, as it is after inflation.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedCallback != null) {
        	checkedCallback.onCheckedChanged(MyRadioGroup.this, checkedId);
        }
    }

    private void setRadioChecked(int id, boolean checked) {
        // The id is looked up anywhere under the group, so buttons inside child layouts are found
        // too. An id that resolves to nothing, or to something other than a RadioButton, is
        // skipped.
        View checkedView = findViewById(id);
        if (checkedView != null && checkedView instanceof RadioButton) {
        	((RadioButton) checkedView).setChecked(checked);
        }
	}
    
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    	this.checkedCallback = listener;
    }

    /**
     * Layout params whose width and height default to WRAP_CONTENT when not set in XML.
     */
    public static class GroupLayoutParams extends LinearLayout.LayoutParams {
        public GroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
        
        public GroupLayoutParams(int w, int h) {
            super(w, h);
        }
        
        @Override
        protected void setBaseAttributes(TypedArray a,
                int widthAttr, int heightAttr) {

            // A missing layout_width or layout_height falls back to WRAP_CONTENT, so children
            // declared in XML may leave them out.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
    
    @Override
    public GroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new GroupLayoutParams(getContext(), attrs);
    }

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof GroupLayoutParams;
	}
    
    @Override
	protected LayoutParams generateDefaultLayoutParams() {
        return new GroupLayoutParams(GroupLayoutParams.WRAP_CONTENT,
                GroupLayoutParams.WRAP_CONTENT);
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed.</p>
         * 
         * @param group the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This flag is set while the group itself unchecks the previous button, so that change
            // is not taken as a new selection.
            if (ignoreCheckChange) {
                return;
            }

            // Example: A (id 1) is checked and the user taps B (id 2). A is unchecked with events
            // ignored, then checkedId becomes 2 and the callback receives 2.
            ignoreCheckChange = true;
            if (checkedId != -1) {
            	setRadioChecked(checkedId, false);
            }
            ignoreCheckChange = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
    
    /**
     * <p>Passes the new child when the hierarchy changes. Sets its id if necessary</p>
     */
    private class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        public void onChildViewAdded(View parent, View child) {
        	
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                
                if (child.getId() == View.NO_ID) {
                    // The group tracks and finds buttons by id, so a button without one gets its
                    // hash code as its id.
                    child.setId(child.hashCode());
                }
                
                ((RadioButton)child).setOnCheckedChangeListener(checkChangeListener);
            }
            else if(parent == MyRadioGroup.this && child instanceof ViewGroup && findRadioButton((ViewGroup)child) != null){
            	// For a nested layout, only the button findRadioButton returns is wired into the
            	// group; a layout without one is left alone.
            	RadioButton button = findRadioButton((ViewGroup)child);
            	 if (button.getId() == View.NO_ID) {
            		 button.setId(button.hashCode());
                 }
            	 button.setOnCheckedChangeListener(checkChangeListener);
            }

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
        	
            if (parent == MyRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton)child).setOnCheckedChangeListener(null);
            }
            else if(parent == MyRadioGroup.this && child instanceof ViewGroup && findRadioButton((ViewGroup)child) != null){
            	RadioButton button = findRadioButton((ViewGroup)child);
            	 button.setOnCheckedChangeListener(null);
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
