/*
 * Sets up the shared header, slide-out navigation drawer and cart and edit controls that the app's
 * screens inherit. onCreate uses the header layout as content, binds its views in findViews and
 * tints them in applyColors. A subclass may then call setupDrawer, which points most header fields
 * at widgets of a custom action-bar view and sets them up by screen name. That screen name decides
 * which header controls show, stops the drawer from reopening the current screen, and decides
 * whether onResume refreshes the cart badge. Edit mode is tracked by the edit button's label, and
 * subclass hooks are told of each switch.
 */
package com.wl.usrapp;

import adapter.DrawerAdapter;

import config.Theme;

import shop.Cart;
import shop.DrawerItem;
import app.shop.ShopSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.wl.pastorder.PastOrderActivity;

import java.util.ArrayList;

public abstract class DrawerBaseActivity extends AppCompatActivity implements OnClickListener
{
    /**
     * Chooses which controls setHeaderState shows: Cart shows the badge, Edit shows the edit
     * button, None hides both.
     */
    public enum HeaderState{Edit, Cart, None};

    protected DrawerLayout drawerLayout;
    ListView drawerList;
    /**
     * Holds DrawerItem objects. The same list goes to the adapter, so the position the click
     * listener gets indexes the item shown at that row.
     */
    private ArrayList drawerItems;

    protected Context context;
    TextView titleText;
    TextView subtitleText;
    RelativeLayout cartLayout;
    RelativeLayout headerLayout;
    TextView cartCountText;
    ImageView cartIcon;
    TextView editButton;
    ImageButton menuButton;
    HeaderState headerState;
    Button bottomButton;

    /**
     * Set by setupDrawer. Until then it is empty, so no screen-specific case matches and onResume
     * refreshes the badge only in the Cart header state.
     */
    String currentScreen = "";

    private Point getDisplaySize(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public void onEditModeEntered(){}

    public void onEditModeExited(){}

    /**
     * The label itself stores the mode: "Edit" means not editing. Any other label counts as
     * editing, so a click switches back to "Edit". Each hook runs after the label changes, so a
     * hook that reads the label sees the new mode.
     */
    protected void toggleEditMode(){
        if(editButton.getText().toString().equals("Edit")){
            editButton.setText("Done");
            onEditModeEntered();
        }else{
            editButton.setText("Edit");
            onEditModeExited();
        }
    }

    public int getScreenHeight(){
        return getDisplaySize().y;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, so the method then returns 0 instead of failing.
     */
    public int getStatusBarHeight(){
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId>0){
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * The parameter is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed.
     */
    protected void setBottomButtonHidden(Boolean hidden){
        bottomButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * With more than one location the user first picks a location; with one or none it goes
     * straight to the main screen. CLEAR_TOP removes any activities above an existing instance of
     * the target, and this activity then finishes.
     */
    void openHome()
    {
        Intent intent = null;

        if (ShopSettings.getLocationCount() > 1)
        {
            intent = new Intent(context, SearchLocationActivity.class);
        }
        else
        {
            intent = new Intent(context, MainActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The drawer's Home item calls this; a subclass can override it to change what Home does.
     */
    void onHomeSelected(){
        openHome();
    }

    /**
     * Binds header views from the content layout. findViewById returns null for a missing id, so
     * cart_layout and edit_button must exist here, because listeners are attached to them at once.
     */
    protected void findViews(){
        headerLayout = (RelativeLayout)findViewById(R.id.header_layout);
        titleText = (TextView)findViewById(R.id.title_text);
        subtitleText = (TextView)findViewById(R.id.subtitle_text);
        editButton = (TextView)findViewById(R.id.edit_button);
        cartLayout = (RelativeLayout)findViewById(R.id.cart_layout);
        cartIcon = (ImageView)findViewById(R.id.cart_icon);
        cartCountText = (TextView)findViewById(R.id.cart_count_text);
        menuButton = (ImageButton)findViewById(R.id.menu_button);
        bottomButton = (Button)findViewById(R.id.bottom_button);

        cartLayout.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(DrawerBaseActivity.this, CartActivity.class);
                startActivity(i);
            }
        });

        editButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                toggleEditMode();
            }

        });
    }

    /**
     * Matches the tapped item by comparing its title with string resources, not by its position. A
     * match starts its screen unless currentScreen already names that screen. finish() then runs
     * after every tap, so this activity closes even when nothing new starts.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            drawerLayout.closeDrawers();

            if(((DrawerItem)drawerItems.get(position)).getTitle().equals(getResources().getString(R.string.title_home)))
            {
                onHomeSelected();
            }
            else if(((DrawerItem)drawerItems.get(position)).getTitle().equals(getResources().getString(R.string.title_past_orders)))
            {
                if (!(currentScreen.equalsIgnoreCase("PastOrder")))
                {
                    Intent i = new Intent(context, PastOrderActivity.class);
                    startActivity(i);
                }
            }
            else if(((DrawerItem)drawerItems.get(position)).getTitle().equals(getResources().getString(R.string.title_my_account)))
            {
                if (!(currentScreen.equalsIgnoreCase("MyAccount")))
                {
                    Intent intent = new Intent(context, MyAccountActivity.class);
                    startActivity(intent);
                }
            }
            else if(((DrawerItem)drawerItems.get(position)).getTitle().equals(getResources().getString(R.string.title_messages)))
            {
                if (!(currentScreen.equalsIgnoreCase("Messages")))
                {
                    Intent intent = new Intent(context, NotificationMessages.class);
                    startActivity(intent);
                }
            }

            // Reached for every item, including one whose screen is already current, so choosing
            // the current screen closes it.
            finish();
        }

    }

    /**
     * Needs context, set in onCreate, and the support action bar, which onCreate requests. It
     * points cartLayout, cartIcon, cartCountText, editButton and menuButton at the custom view's
     * widgets, so setHeaderState and updateCartBadge then act on the action bar. titleText,
     * subtitleText and bottomButton are not reassigned, so setTitles and the bottom-button methods
     * still target the content layout.
     */
    public  void setupDrawer(ListView drawer_list,String screen_name)
    {
            currentScreen=screen_name;

            // Rebuilt on each call, so calling again resets the drawer to these three items in
            // this order.
            drawerItems = new ArrayList();
            drawerItems.add(new DrawerItem(getResources().getString(R.string.title_home),R.drawable.ic_home_whitee));
            drawerItems.add(new DrawerItem(getResources().getString(R.string.title_past_orders),R.drawable.ic_past_orderr));
            drawerItems.add(new DrawerItem(getResources().getString(R.string.title_my_account),R.drawable.ic_account));

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = drawer_list;



            final DrawerAdapter drawerAdapter = new DrawerAdapter(context, drawerItems);
            drawerList.setAdapter(drawerAdapter);
            drawerList.setOnItemClickListener(new DrawerItemClickListener());

            ColorDrawable colorDrawable = new ColorDrawable(Theme.getPrimaryColor());
            getSupportActionBar().setBackgroundDrawable(colorDrawable);

            getSupportActionBar().setDisplayShowCustomEnabled(true);

            LayoutInflater mInflater = getLayoutInflater();
            // Inflates a second copy of the layout already used as content in onCreate. This copy
            // becomes the action bar's custom view.
            View mCustomView = mInflater.inflate(R.layout.layout_drawer_actionbar, null);

            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            getSupportActionBar().setCustomView(mCustomView, layoutParams);
            menuButton = (ImageButton)mCustomView.findViewById(R.id.menu_button);
            mCustomView.setBackgroundColor(Theme.getPrimaryColor());
            if(menuButton!=null)
            {
                menuButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the drawer from the left edge, overriding the finish-on-click
                        // listener set in onCreate only for this action-bar button.
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                });

            }
            TextView title_text = (TextView)mCustomView.findViewById(R.id.title_text);
            TextView subtitle_text = (TextView)mCustomView.findViewById(R.id.subtitle_text);
            cartLayout = (RelativeLayout)mCustomView.findViewById(R.id.cart_layout);
            cartIcon = (ImageView)mCustomView.findViewById(R.id.cart_icon);
            cartCountText = (TextView)mCustomView.findViewById(R.id.cart_count_text);
            editButton = (TextView)mCustomView.findViewById(R.id.edit_button);

            cartIcon.setColorFilter(Theme.getAccentColor());
            cartCountText.setTextColor(Theme.buttonColor);
            editButton.setTextColor(Theme.getAccentColor());

            // A Java string switch throws NullPointerException if currentScreen is null. Names
            // with no case keep the inflated layout's defaults.
            switch(currentScreen)
            {
                case "MainActivity":
                {
                    editButton.setVisibility(View.GONE);
                    cartLayout.setVisibility(View.VISIBLE);
                    // Shows the current location's name and address, so getCurrentLocation must
                    // return a location by the time the main screen sets up its drawer.
                    title_text.setText(ShopSettings.getCurrentLocation().name);
                    subtitle_text.setText(ShopSettings.getCurrentLocation().getAddress());
                    cartLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(DrawerBaseActivity.this, CartActivity.class);
                            startActivity(i);
                        }
                    });
                    break;
                }

                case "SearchLocation":
                {
                    cartLayout.setVisibility(View.GONE);
                    cartIcon.setVisibility(View.GONE);
                    cartCountText.setVisibility(View.GONE);
                    title_text.setText(ShopSettings.getStoreName());
                    subtitle_text.setVisibility(View.GONE);
                    break;
                }

                case "MyAccount":
                {
                    title_text.setText("My Account");
                    subtitle_text.setVisibility(View.GONE);
                    // Runs after the fields were reassigned, so it shows the action bar's edit
                    // button and hides its cart views.
                    setHeaderState(HeaderState.Edit);
                    editButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                                toggleEditMode();
                        }
                    });
                    break;
                }
                // Only the cart entry is hidden; the title keeps whatever the layout defines.
                case "CartActivity":
                {
                    cartLayout.setVisibility(View.GONE);
                    break;
                }
                case "PastOrder":
                {
                    cartLayout.setVisibility(View.GONE);
                    cartIcon.setVisibility(View.GONE);
                    cartCountText.setVisibility(View.GONE);
                    title_text.setText(ShopSettings.getStoreName());
                    subtitle_text.setVisibility(View.GONE);
                    break;
                }
                case "Messages":
                {
                    cartLayout.setVisibility(View.GONE);
                    cartIcon.setVisibility(View.GONE);
                    cartCountText.setVisibility(View.GONE);
                    title_text.setText("Messages");
                    subtitle_text.setVisibility(View.GONE);
                    break;
                }
            }

            menuButton.setColorFilter(Theme.getAccentColor());
            title_text.setTextColor(Theme.getTextColor());
            subtitle_text.setTextColor(Theme.getTextColor());

            // Hides only the action-bar copy's bottom button; the bottomButton field still refers
            // to the content layout's button.
            Button bottom_button = (Button)mCustomView.findViewById(R.id.bottom_button);
            bottom_button.setVisibility(View.GONE);
    }


    /**
     * A null title or subtitle clears that line and hides it; an empty string keeps the line
     * visible but blank.
     */
    protected void setTitles(String title, String subtitle)
    {
        titleText.setText(title!=null ? title : "");
        subtitleText.setText(subtitle!=null ? subtitle : "");
        titleText.setVisibility(title!=null ? View.VISIBLE : View.GONE);
        subtitleText.setVisibility(subtitle!=null ? View.VISIBLE : View.GONE);
    }

    /**
     * In Cart state, updateCartBadge alone decides the cart layout's visibility, so the cart shows
     * only when the cart holds at least one item.
     */
    protected void setHeaderState(HeaderState state){
        headerState = state;
        if(headerState==HeaderState.Cart){
            updateCartBadge();
            editButton.setVisibility(View.GONE);
        }
        else if(headerState==HeaderState.Edit){
            editButton.setVisibility(View.VISIBLE);
            editButton.setTextColor(Theme.getAccentColor());
            cartLayout.setVisibility(View.GONE);
            cartIcon.setVisibility(View.GONE);
            cartCountText.setVisibility(View.GONE);
        }
        else{
            editButton.setVisibility(View.GONE);
            cartLayout.setVisibility(View.GONE);
            cartIcon.setVisibility(View.GONE);
            cartCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Needs toolbar_layout in the content layout. The system-bar flag is added before
     * setStatusBarColor so the window draws the status bar background that the colour applies to.
     */
    protected void applyColors()
    {
        RelativeLayout header_layout = (RelativeLayout)findViewById(R.id.toolbar_layout);
        header_layout.setBackgroundColor(Theme.getPrimaryColor());
        menuButton.setColorFilter(Theme.getAccentColor());
        titleText.setTextColor(Theme.getTextColor());
        subtitleText.setTextColor(Theme.getTextColor());
        cartIcon.setColorFilter(Theme.getAccentColor());
        cartCountText.setTextColor(Theme.buttonColor);
        editButton.setTextColor(Theme.getAccentColor());
        bottomButton.setBackgroundColor(Theme.buttonColor);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Theme.getStatusBarColor());
    }

    protected void setBottomButtonText(String text){
        bottomButton.setText(text);
    }

    protected void setBottomButtonShown(Boolean shown){
        bottomButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void updateCartBadge(){
        // The layout shows only with at least one item. The text is the item count.
        if(Cart.getInstance().getItemCount()>0){
            cartLayout.setVisibility(View.VISIBLE);
            // For example, a count of 3 becomes the text "3".
            cartCountText.setText(""+Cart.getInstance().getItemCount());
        }
        else{
            cartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes first. It also
        // makes getSupportActionBar, used by setupDrawer, available.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_drawer_actionbar);
        // Set before the view setup because openHome, setupDrawer and the drawer adapter use this
        // context.
        context = this;
        findViews();
        applyColors();

        // Without a drawer, the content layout's menu button acts as back. setupDrawer gives the
        // action-bar button its own drawer-opening listener and leaves this one on the content
        // button.
        menuButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty so that subclasses can override it to handle clicks for views that use this activity
     * as their listener.
     */
    @Override
    public void onClick(View v)
    {
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshed on resume so cart changes made on other screens show when returning; only
        // the main screen's header and the Cart header state show the cart.
        if (headerState == HeaderState.Cart || currentScreen.equals("MainActivity"))
            updateCartBadge();
    }
}
