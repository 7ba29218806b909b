/*
 * Shows a help index in which each tapped row opens UseHelpInfoActivity on one bundled HTML page.
 * initView makes this activity the click listener of the back button and of every topic row.
 * onClick then maps the tapped view's id to a page name, prefixes it with urlHead and passes the
 * full URL as the Constants.USEHELP_URL extra. Adding a topic takes four matching pieces: a row id
 * in the layout, a setOnClickListener call in initView, a case in onClick, and the .htm file under
 * the assets help folder.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

/**
 * The activity is its own OnClickListener, so a single switch over view ids handles every row
 * instead of one anonymous listener per row.
 */
public class HelpInfoActivity01 extends BaseActivity implements View.OnClickListener {

    private LinearLayout startedpage;
    /**
     * Set to this in onCreate and used only as the source context of the intents built in onClick.
     */
    private Context mContext;
    private String urlHead="file:///android_asset/help/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_info01);
        mContext=this;
        // On a notched screen the status bar is not hidden; changeStatusBarTextImgColor(true) is
        // applied instead. Every other screen gets hideStatusBar.
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
        } else {
            hideStatusBar();
        }

        // Must come after setContentView: before the layout is inflated every findViewById in
        // initView returns null, and the chained setOnClickListener would throw
        // NullPointerException.
        initView();

    }
    private void initView() {

        // The back button shares the listener with the topic rows; onClick tells it apart by id
        // and finishes instead of opening a page.
        findViewById(R.id.help_back).setOnClickListener(this);
        findViewById(R.id.startedpage).setOnClickListener(this);
        findViewById(R.id.line_say).setOnClickListener(this);
        findViewById(R.id.camera_title).setOnClickListener(this);
        // This id comes from the com.selvino.mobileir.mobileirpin R class, not this module's R. The
        // matching case in onClick must name the same class, or the ids will not compare equal.
        findViewById(com.selvino.mobileir.mobileirpin.R.id.center_temp).setOnClickListener(this);
        findViewById(R.id.pic_mirror).setOnClickListener(this);
        findViewById(R.id.light_comp).setOnClickListener(this);
        findViewById(R.id.album_seeback).setOnClickListener(this);
        findViewById(R.id.ribbon).setOnClickListener(this);
        findViewById(R.id.picture_video).setOnClickListener(this);
        findViewById(R.id.picture_video_end).setOnClickListener(this);
        findViewById(R.id.open_pip).setOnClickListener(this);
        findViewById(R.id.scene_selection).setOnClickListener(this);
        findViewById(R.id.user_registration).setOnClickListener(this);
        findViewById(R.id.user_login).setOnClickListener(this);
        findViewById(R.id.mine).setOnClickListener(this);
        findViewById(R.id.personal_info).setOnClickListener(this);
        findViewById(R.id.album).setOnClickListener(this);
        findViewById(R.id.usehelp).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.yun_album).setOnClickListener(this);
        findViewById(R.id.album_local).setOnClickListener(this);
        findViewById(R.id.picture_help).setOnClickListener(this);
        findViewById(R.id.choose_cancel).setOnClickListener(this);
        findViewById(R.id.change_palette).setOnClickListener(this);
        findViewById(R.id.open_vis).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.delete_album).setOnClickListener(this);
        findViewById(R.id.notes).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        // Case labels must be compile-time constants, so this switch relies on the R.id fields of
        // both R classes being final.
        switch (view.getId()) {

            /** 针对头部 */
            case R.id.help_back:
                 // Closes only this screen and returns to whichever screen started it.
                 finish();
                break;


            case R.id.startedpage:
                Intent intent=new Intent(mContext,UseHelpInfoActivity.class);
                intent.putExtra(Constants.USEHELP_URL,urlHead+"startedpage.htm");
                startActivity(intent);
                break;

            case R.id.line_say:
                Intent intent1=new Intent(mContext,UseHelpInfoActivity.class);
                intent1.putExtra(Constants.USEHELP_URL,urlHead+"line_say.htm");
                startActivity(intent1);
                break;

            case R.id.camera_title:
                Intent intent2=new Intent(mContext,UseHelpInfoActivity.class);
                intent2.putExtra(Constants.USEHELP_URL,urlHead+"camera_title.htm");
                startActivity(intent2);

                break;
            // This label uses the other module's R class, matching the registration in initView;
            // the two must stay the same class for the tap to land here.
            case com.selvino.mobileir.mobileirpin.R.id.center_temp:
                Intent intent3=new Intent(mContext,UseHelpInfoActivity.class);
                intent3.putExtra(Constants.USEHELP_URL,urlHead+"center_temp.htm");
                startActivity(intent3);
                break;
            case R.id.pic_mirror:
                Intent intent4=new Intent(mContext,UseHelpInfoActivity.class);
                intent4.putExtra(Constants.USEHELP_URL,urlHead+"pic_mirror.htm");
                startActivity(intent4);
                break;

            case R.id.light_comp:
                Intent intent5=new Intent(mContext,UseHelpInfoActivity.class);
                intent5.putExtra(Constants.USEHELP_URL,urlHead+"light_comp.htm");
                startActivity(intent5);
                break;

            case R.id.album_seeback:
                Intent intent6=new Intent(mContext,UseHelpInfoActivity.class);
                intent6.putExtra(Constants.USEHELP_URL,urlHead+"album_seeback.htm");
                startActivity(intent6);
                break;

            case R.id.ribbon:
                Intent intent7=new Intent(mContext,UseHelpInfoActivity.class);
                intent7.putExtra(Constants.USEHELP_URL,urlHead+"ribbon.htm");
                startActivity(intent7);
                break;

            // picture_video and picture_video_end are separate rows with separate pages; each has
            // its own id and file.
            case R.id.picture_video:
                Intent intent8=new Intent(mContext,UseHelpInfoActivity.class);
                intent8.putExtra(Constants.USEHELP_URL,urlHead+"picture_video.htm");
                startActivity(intent8);
                break;

            case R.id.picture_video_end:
                Intent intent9=new Intent(mContext,UseHelpInfoActivity.class);
                intent9.putExtra(Constants.USEHELP_URL,urlHead+"picture_video_end.htm");
                startActivity(intent9);
                break;


            // Each case builds a fresh Intent and starts a new help screen on every tap; nothing
            // here checks whether a help page is already open.
            case R.id.open_pip:
                Intent intent10=new Intent(mContext,UseHelpInfoActivity.class);
                intent10.putExtra(Constants.USEHELP_URL,urlHead+"open_pip.htm");
                startActivity(intent10);
                break;

            case R.id.scene_selection:
                Intent intent11=new Intent(mContext,UseHelpInfoActivity.class);
                intent11.putExtra(Constants.USEHELP_URL,urlHead+"scene_selection.htm");
                startActivity(intent11);
                break;

            case R.id.user_registration:
                Intent intent12=new Intent(mContext,UseHelpInfoActivity.class);
                intent12.putExtra(Constants.USEHELP_URL,urlHead+"user_registration.htm");
                startActivity(intent12);
                break;

            case R.id.user_login:
                Intent intent13=new Intent(mContext,UseHelpInfoActivity.class);
                intent13.putExtra(Constants.USEHELP_URL,urlHead+"user_login.htm");
                startActivity(intent13);
                break;

            case R.id.mine:
                Intent intent14=new Intent(mContext,UseHelpInfoActivity.class);
                intent14.putExtra(Constants.USEHELP_URL,urlHead+"mine.htm");
                startActivity(intent14);
                break;

            case R.id.personal_info:
                Intent intent15=new Intent(mContext,UseHelpInfoActivity.class);
                intent15.putExtra(Constants.USEHELP_URL,urlHead+"personal_info.htm");
                startActivity(intent15);
                break;

            case R.id.album:
                Intent intent16=new Intent(mContext,UseHelpInfoActivity.class);
                intent16.putExtra(Constants.USEHELP_URL,urlHead+"album.htm");
                startActivity(intent16);
                break;
            // The usehelp, about and setting rows open local help pages too. This screen does not
            // forward them to the real about or settings activities.
            case R.id.usehelp:
                Intent intent17=new Intent(mContext,UseHelpInfoActivity.class);
                intent17.putExtra(Constants.USEHELP_URL,urlHead+"usehelp.htm");
                startActivity(intent17);
                break;
            case R.id.about:
                Intent intent18=new Intent(mContext,UseHelpInfoActivity.class);
                intent18.putExtra(Constants.USEHELP_URL,urlHead+"about.htm");
                startActivity(intent18);
                break;
            case R.id.setting:
                Intent intent19=new Intent(mContext,UseHelpInfoActivity.class);
                intent19.putExtra(Constants.USEHELP_URL,urlHead+"setting.htm");
                startActivity(intent19);
                break;
            case R.id.yun_album:
                Intent intent20=new Intent(mContext,UseHelpInfoActivity.class);
                intent20.putExtra(Constants.USEHELP_URL,urlHead+"yun_album.htm");
                startActivity(intent20);
                break;
            case R.id.album_local:
                Intent intent21=new Intent(mContext,UseHelpInfoActivity.class);
                intent21.putExtra(Constants.USEHELP_URL,urlHead+"album_local.htm");
                startActivity(intent21);
                break;
            case R.id.picture_help:
                Intent intent22=new Intent(mContext,UseHelpInfoActivity.class);
                intent22.putExtra(Constants.USEHELP_URL,urlHead+"picture_help.htm");
                startActivity(intent22);
                break;
            case R.id.choose_cancel:
                Intent intent23=new Intent(mContext,UseHelpInfoActivity.class);
                intent23.putExtra(Constants.USEHELP_URL,urlHead+"choose_cancel.htm");
                startActivity(intent23);
                break;
            case R.id.change_palette:
                Intent intent24=new Intent(mContext,UseHelpInfoActivity.class);
                intent24.putExtra(Constants.USEHELP_URL,urlHead+"change_palette.htm");
                startActivity(intent24);
                break;
            case R.id.open_vis:
                Intent intent25=new Intent(mContext,UseHelpInfoActivity.class);
                intent25.putExtra(Constants.USEHELP_URL,urlHead+"open_vis.htm");

                startActivity(intent25);
                break;
            case R.id.share:
                Intent intent26=new Intent(mContext,UseHelpInfoActivity.class);
                intent26.putExtra(Constants.USEHELP_URL,urlHead+"share.htm");
                startActivity(intent26);
                break;
            case R.id.delete_album:
                Intent intent27=new Intent(mContext,UseHelpInfoActivity.class);
                intent27.putExtra(Constants.USEHELP_URL,urlHead+"delete_album.htm");
                startActivity(intent27);
                break;
            case R.id.notes:
                Intent intent28=new Intent(mContext,UseHelpInfoActivity.class);
                intent28.putExtra(Constants.USEHELP_URL,urlHead+"notes.htm");
                startActivity(intent28);
                break;
            // contact is the last topic registered in initView. Any new row needs a case after
            // this one, or its taps fall through to default and do nothing.
            case R.id.contact:
                Intent intent29=new Intent(mContext,UseHelpInfoActivity.class);
                intent29.putExtra(Constants.USEHELP_URL,urlHead+"contact.htm");
                startActivity(intent29);
                break;


            // Reached only by a view that was registered in initView but has no case above. Such a
            // tap is ignored.
            default:
                break;

        }
    }
}
