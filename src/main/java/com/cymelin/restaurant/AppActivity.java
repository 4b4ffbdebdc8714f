/*
 * Supplies this app's resource IDs, URL scheme and keyword to the shared AppBaseActivity, which
 * the rest of the helper code builds on. The resource fields are filled in before the base class
 * starts up.
 */
package com.cymelin.restaurant;

import android.os.Bundle;

import com.evsara.apphelper.AppBaseActivity;
import com.evsara.apphelper.SNSGameHelper;

public class AppActivity extends AppBaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Called before super.onCreate so every resource field already holds this app's ID when
    	// the base class's onCreate runs.
    	initResource();
        super.onCreate(savedInstanceState);
    }
    
    private void initResource(){
    	r_string_appname = R.string.app_name;
       	r_drawable_icon = R.drawable.icon;
    	r_layout_fb_list_users = R.layout.fb_list_users;
    	r_drawable_close = R.drawable.close;
    	r_id_button_close = R.id.button_close;
    	r_id_fb_listView = R.id.fb_listView;
    	R_id_FB_USER_ItemImage = R.id.FB_USER_ItemImage;
    	R_layout_fb_list_items = R.layout.fb_list_items;
    	R_id_FB_USER_ItemTitle = R.id.FB_USER_ItemTitle;
    	R_id_FB_USER_ItemText = R.id.FB_USER_ItemText;
    	R_id_button_send = R.id.button_send;
    	R_id_FB_USER_CheckBox1 = R.id.FB_USER_CheckBox1;

		R_layout_activity_splash = R.layout.activity_splash;
		R_menu_activity_splash = R.menu.activity_splash;
    }
    
    @Override
	public String getAppScheme(){
		String langStr = SNSGameHelper.getHelper().getLanguageCode();
		// Only the exact code "zh" gets the Chinese scheme; any other code, for example "en", gets
		// the default one.
		if(langStr.equals("zh")){
			return "topicecreamcn";
		}else{
			return "topicecream";
		}
	}
    
    
    @Override
	public String getAppKeyword(){
		return "icecream";
	}
    
}
