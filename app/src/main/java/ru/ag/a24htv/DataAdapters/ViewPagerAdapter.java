/*
 * Drives a five-page ViewPager for entering a phone number and a code. Each page View comes from a
 * caller-supplied list, and instantiateItem attaches it and sets it up by position: fonts on every
 * page, a network and provider lookup on page 1, a phone keypad on page 2, a user agreement fetch
 * on page 3 and a code keypad on page 4. The typed digits live in the adapter fields phone and
 * code. KeyboardPhoneClick and KeyboardCodeClick append or delete a digit and then redraw through
 * displayPhone or displayCode, so the entered text survives a page being destroyed and recreated.
 * Page 1's response stores the agreement URL in Garbage, and page 3 passes that URL to
 * getUserAgreement. Callers read the results through getPhone, getCode and formatPhone.
 */
package ru.ag.a24htv.DataAdapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ag.a24htv.APICallback;
import ru.ag.a24htv.Api24htv;
import ru.ag.a24htv.AuthorizationActivities.AuthorizationActivity;
import ru.ag.a24htv.Data.Garbage;
import ru.ag.a24htv.R;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Only used to get the Api24htv instance for the page 1 and page 3 requests.
     */
    AuthorizationActivity context;
    /**
     * Page views indexed by pager position; the adapter neither creates nor inflates them, and the
     * list size is the page count.
     */
    ArrayList<View> pages = null;
    /**
     * Digits typed on page 2, without the +7 prefix; KeyboardPhoneClick keeps the length between 0
     * and 10, which displayPhone's fixed substring bounds depend on.
     */
    String phone = "";
    /**
     * Digits typed on page 4; KeyboardCodeClick keeps the length between 0 and 6, as displayCode's
     * substring bounds require.
     */
    String code = "";

    /**
     * Holds the page_container FrameLayout, which ButterKnife.inject fills from the view passed to
     * the constructor.
     */
    static class ViewHolder {
        @InjectView(R.id.page_container) FrameLayout page_container;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public ViewPagerAdapter(ArrayList<View> pages, AuthorizationActivity context) {
        this.pages = pages;
        this.context = context;
    }

    /**
     * Attaches the list view at this position to the pager and wires it up by position; the
     * returned view itself is the page key that isViewFromObject matches. Setup runs every time a
     * page is instantiated, so a destroyed page that comes back sends its request again and gets
     * new listeners. Positions above 4 are attached with no setup.
     */
    public Object instantiateItem(View collection, final int position) {
        final View v = pages.get(position);
        ((ViewPager) collection).addView(v, 0);

        switch (position){
            // Intro page: only sets the regular font on the header and the four feature lines.
            case 0:
                ((TextView) v.findViewById(R.id.header)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.feature_1)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.feature_2)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.feature_3)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.feature_4)).setTypeface(Garbage.fontRegular);
                break;

            case 1:
                ((TextView) v.findViewById(R.id.header)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.ip)).setTypeface(Garbage.fontRegular);
                ((TextView) v.findViewById(R.id.provider)).setTypeface(Garbage.fontRegular);

                // Получаем Provider info
                Api24htv api = Api24htv.getInstance(context);
                // Requests the caller's network data; on success the first callback parses the
                // JSON text of data and fills this page's IP, provider and header views.
                api.getUserNetwork(new APICallback() {
                    @Override
                    public void callback(Object data, Object meta) {
                        JSONObject res;
                        try {
                            // A missing required key such as agreement or remote throws
                            // JSONException, which jumps to the catch and leaves the remaining
                            // views unchanged.
                            res = new JSONObject(data.toString());

                            // Stored globally so page 3 can load the agreement from it; if page 3
                            // is set up before this response arrives, it uses whatever value
                            // Garbage holds at that moment.
                            Garbage.agreementUrl = res.getString("agreement");
                            // static_url is optional; when it is absent or JSON null, the previous
                            // Garbage value is kept.
                            if(res.has("static_url") && !res.isNull("static_url")){
                                Garbage.static_url = res.getString("static_url");
                            }

                            ((TextView) v.findViewById(R.id.ip)).setText("IP "+res.getString("remote"));

                            // The header has three outcomes: the provider's landing login
                            // description rendered as HTML, the default login description when no
                            // provider is given, or a fixed notice when neither description
                            // exists.
                            if(res.has("provider") && !res.isNull("provider")) {
                                ((TextView) v.findViewById(R.id.provider)).setText(res.getJSONObject("provider").getString("name"));

                                // A landing without login and a missing landing both lead to the
                                // same fixed notice.
                                if (res.getJSONObject("provider").has("landing") && !res.getJSONObject("provider").isNull("landing")) {

                                    if (res.getJSONObject("provider").getJSONObject("landing").has("login") && !res.getJSONObject("provider").getJSONObject("landing").isNull("login")) {
                                        ((TextView) v.findViewById(R.id.header)).setText(Html.fromHtml(res.getJSONObject("provider").getJSONObject("landing").getJSONObject("login").getString("description")));
                                    } else {
                                        ((TextView) v.findViewById(R.id.header)).setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                    }

                                }else{
                                    ((TextView) v.findViewById(R.id.header)).setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                }

                                String urlSupportEmail = res.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("email");
                                String urlSupportPage = res.getJSONObject("provider").getJSONObject("landing").getJSONObject("support").getString("url");

                            }else{
                                // With no provider, the provider line is cleared and the header
                                // falls back to the default block.
                                if(res.has("default") && !res.isNull("default")){
                                    ((TextView) v.findViewById(R.id.provider)).setText("");
                                    ((TextView) v.findViewById(R.id.header)).setText(Html.fromHtml(res.getJSONObject("default").getJSONObject("login").getString("description")));
                                }else{
                                    ((TextView) v.findViewById(R.id.provider)).setText("");
                                    ((TextView) v.findViewById(R.id.header)).setText("Ваш провайдер ещё не сотрудничает с 24часаТВ, вам будут бесплатно доступны только 21 канал");
                                }

                                String urlSupportEmail = res.getJSONObject("default").getJSONObject("support").getString("email");
                                String urlSupportPage = res.getJSONObject("default").getJSONObject("support").getString("url");
                            }
                        } catch (JSONException e1) {
                            // Errors are only logged; views updated before the failing key keep
                            // their new text.
                            e1.printStackTrace();
                        }
                    }

                }, new APICallback() {
                    // The failure callback of the network request does nothing, so the page keeps
                    // its layout texts.
                    @Override
                    public void callback(Object data, Object meta) {
                    }
                });

                break;

            // Phone keypad page: ten digit buttons and a backspace share inputView and write to
            // the phone field through KeyboardPhoneClick.
            case 2:
                final Button key_0 = (Button) v.findViewById(R.id.key_0);
                final Button key_1 = (Button) v.findViewById(R.id.key_1);
                final Button key_2 = (Button) v.findViewById(R.id.key_2);
                final Button key_3 = (Button) v.findViewById(R.id.key_3);
                final Button key_4 = (Button) v.findViewById(R.id.key_4);
                final Button key_5 = (Button) v.findViewById(R.id.key_5);
                final Button key_6 = (Button) v.findViewById(R.id.key_6);
                final Button key_7 = (Button) v.findViewById(R.id.key_7);
                final Button key_8 = (Button) v.findViewById(R.id.key_8);
                final Button key_9 = (Button) v.findViewById(R.id.key_9);
                final ImageButton key_backspace = (ImageButton) v.findViewById(R.id.key_backspace);
                final TextView inputView = (TextView) v.findViewById(R.id.phone);

                ((TextView) v.findViewById(R.id.header)).setTypeface(Garbage.fontRegular);
                inputView.setTypeface(Garbage.fontSemibold);

                key_0.setTypeface(Garbage.fontLight);
                key_1.setTypeface(Garbage.fontLight);
                key_2.setTypeface(Garbage.fontLight);
                key_3.setTypeface(Garbage.fontLight);
                key_4.setTypeface(Garbage.fontLight);
                key_5.setTypeface(Garbage.fontLight);
                key_6.setTypeface(Garbage.fontLight);
                key_7.setTypeface(Garbage.fontLight);
                key_8.setTypeface(Garbage.fontLight);
                key_9.setTypeface(Garbage.fontLight);

                key_0.setOnClickListener(new KeyboardPhoneClick("0", inputView));
                key_1.setOnClickListener(new KeyboardPhoneClick("1", inputView));
                key_2.setOnClickListener(new KeyboardPhoneClick("2", inputView));
                key_3.setOnClickListener(new KeyboardPhoneClick("3", inputView));
                key_4.setOnClickListener(new KeyboardPhoneClick("4", inputView));
                key_5.setOnClickListener(new KeyboardPhoneClick("5", inputView));
                key_6.setOnClickListener(new KeyboardPhoneClick("6", inputView));
                key_7.setOnClickListener(new KeyboardPhoneClick("7", inputView));
                key_8.setOnClickListener(new KeyboardPhoneClick("8", inputView));
                key_9.setOnClickListener(new KeyboardPhoneClick("9", inputView));
                // An empty value marks the backspace key inside KeyboardPhoneClick.
                key_backspace.setOnClickListener(new KeyboardPhoneClick("", inputView));

                // Draws the current phone state at once, so digits typed before the page was
                // recreated show again.
                displayPhone(inputView);

                break;

            case 3:
                ((TextView) v.findViewById(R.id.userAgreement)).setTypeface(Garbage.fontRegular);

                // pobierz informację o regulaminie
                Api24htv api2 = Api24htv.getInstance(context);
                // Loads the agreement from Garbage.agreementUrl as set by page 1's response;
                // success shows data's text as is, and failure shows a fixed notice.
                api2.getUserAgreement(Garbage.agreementUrl, new APICallback() {
                    public void callback(Object data, Object meta) {

                        String res = data.toString();
                        ((TextView) v.findViewById(R.id.userAgreement)).setText(res);
                    }
                }, new APICallback() {
                    public void callback(Object data, Object meta) {
                        ((TextView) v.findViewById(R.id.userAgreement)).setText("Не удалось получить пользовательское соглашение");
                    }
                });

                break;

            // Code keypad page, built like page 2 but on the code view and field through
            // KeyboardCodeClick; the key ids match page 2's, but the lookups run inside this
            // page's own view.
            case 4:
                final Button key_00 = (Button) v.findViewById(R.id.key_0);
                final Button key_11 = (Button) v.findViewById(R.id.key_1);
                final Button key_22 = (Button) v.findViewById(R.id.key_2);
                final Button key_33 = (Button) v.findViewById(R.id.key_3);
                final Button key_44 = (Button) v.findViewById(R.id.key_4);
                final Button key_55 = (Button) v.findViewById(R.id.key_5);
                final Button key_66 = (Button) v.findViewById(R.id.key_6);
                final Button key_77 = (Button) v.findViewById(R.id.key_7);
                final Button key_88 = (Button) v.findViewById(R.id.key_8);
                final Button key_99 = (Button) v.findViewById(R.id.key_9);
                final ImageButton key_backspace2 = (ImageButton) v.findViewById(R.id.key_backspace);
                final TextView inputView2 = (TextView) v.findViewById(R.id.code);

                ((TextView) v.findViewById(R.id.header)).setTypeface(Garbage.fontRegular);
                inputView2.setTypeface(Garbage.fontSemibold);

                key_00.setTypeface(Garbage.fontLight);
                key_11.setTypeface(Garbage.fontLight);
                key_22.setTypeface(Garbage.fontLight);
                key_33.setTypeface(Garbage.fontLight);
                key_44.setTypeface(Garbage.fontLight);
                key_55.setTypeface(Garbage.fontLight);
                key_66.setTypeface(Garbage.fontLight);
                key_77.setTypeface(Garbage.fontLight);
                key_88.setTypeface(Garbage.fontLight);
                key_99.setTypeface(Garbage.fontLight);

                key_00.setOnClickListener(new KeyboardCodeClick("0", inputView2));
                key_11.setOnClickListener(new KeyboardCodeClick("1", inputView2));
                key_22.setOnClickListener(new KeyboardCodeClick("2", inputView2));
                key_33.setOnClickListener(new KeyboardCodeClick("3", inputView2));
                key_44.setOnClickListener(new KeyboardCodeClick("4", inputView2));
                key_55.setOnClickListener(new KeyboardCodeClick("5", inputView2));
                key_66.setOnClickListener(new KeyboardCodeClick("6", inputView2));
                key_77.setOnClickListener(new KeyboardCodeClick("7", inputView2));
                key_88.setOnClickListener(new KeyboardCodeClick("8", inputView2));
                key_99.setOnClickListener(new KeyboardCodeClick("9", inputView2));

                key_backspace2.setOnClickListener(new KeyboardCodeClick("", inputView2));

                displayCode(inputView2);

                break;
        }

        return v;
    }

    /**
     * Returns the digits entered on page 2, from 0 to 10 of them, without +7 or formatting.
     */
    public String getPhone(){
        return this.phone;
    }

    /**
     * Returns the digits entered on page 4, from 0 to 6 of them, without the separating space.
     */
    public String getCode(){
        return this.code;
    }

    /**
     * Detaches the page view; the view stays in pages and instantiateItem adds it again later.
     */
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    // Shows the phone mask, entered digits highlighted over zero placeholders
    private void displayPhone(TextView inputView){
        // Pads the digits with zeros up to 10, so resstr is always 12 characters and the fixed
        // substring bounds below stay valid.
        String zerostr = "";
        for(int i = phone.length(); i < 10; i++){
            zerostr += "0";
        }
        String resstr = "+7" + phone + zerostr;
        // Formats the number as +7 (XXX) XXX XX XX, 18 characters; for phone 9161, resstr is
        // +79161000000 and the text is +7 (916) 100 00 00.
        SpannableString res = new SpannableString(resstr.substring(0,2)+" ("+resstr.substring(2,5)+") "+resstr.substring(5,8)+" "+resstr.substring(8,10)+" "+resstr.substring(10,12));

        // The "+7 (" prefix and the closing parenthesis are always highlighted; the group spans
        // below cover only typed digits and leave the zero placeholders plain.
        res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 4, 33);
        res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 7, 8, 33);

        // Each group's span starts at a fixed offset (4, 9, 13, 16) and ends after the digits
        // typed into that group; for 9161 this gives 4 to 7 over 916 and 9 to 10 over the 1.
        if(phone.length() < 3){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 4, phone.length()+4, 33);
        }else{
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 4, 7, 33);
        }

        if(phone.length() > 3 && phone.length() < 6){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 9, phone.length()+9-3, 33);
        }else if(phone.length() >= 6){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 9, 12, 33);
        }

        // The two-digit groups work the same way; for example, seven typed digits give 13 to 14,
        // and nine give 16 to 17.
        if(phone.length() > 6 && phone.length() < 8){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 13, phone.length()+13-6, 33);
        }else if(phone.length() >= 8){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 13, 15, 33);
        }

        if(phone.length() > 8 && phone.length() < 10){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 16, phone.length()+16-8, 33);
        }else if(phone.length() >= 10){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 16, 18, 33);
        }

        inputView.setText(res);
    }

    /**
     * Click handler for every key on page 2; value is the digit to append, or empty for backspace.
     */
    class KeyboardPhoneClick implements View.OnClickListener{
        String value = "";
        TextView inputView;

        public KeyboardPhoneClick(String btnValue, TextView btnInputView){
            this.value = btnValue;
            this.inputView = btnInputView;
        }

        @Override
        public void onClick(View view) {
            // Digits past the tenth are ignored and backspace on an empty number does nothing,
            // which keeps phone within 0 to 10 characters.
            if(!value.equals("")){
                if(phone.length() < 10)
                    phone = phone+value;
            }else{
                if(phone.length() > 0){
                    phone = phone.substring(0, phone.length() - 1);
                }
            }
            // Redraws after every click, even when phone did not change.
            displayPhone(inputView);
        }
    }

    /**
     * Writes an SMS prompt into the header found inside v, with the number as +7 (XXX) XXX XX XX
     * joined by non-breaking spaces; phone 9161234567 gives +7 (916) 123 45 67. The substring
     * bounds expect all 10 digits, and an empty or null phone leaves the header as it was.
     */
    public void formatPhone(TextView v){
        String res = "+7\u00a0(";

        if(phone != null && phone.length() > 0) {
            res = res + phone.substring(0, 3) + ")\u00a0" + phone.substring(3, 6) + "\u00a0" + phone.substring(6, 8) + "\u00a0" + phone.substring(8, 10);
            ((TextView) v.findViewById(R.id.header)).setText("Введите код высланный по SMS на номер " + res);
        }
    }

    // Shows the code mask, entered digits highlighted over zero placeholders
    private void displayCode(TextView inputView){
        // Pads to six characters so the split at 3 always has both halves; code 1234 gives resstr
        // 123400 and the text 123 400.
        String zerostr = "";
        for(int i = code.length(); i < 6; i++){
            zerostr += "0";
        }
        String resstr = code + zerostr;
        SpannableString res = new SpannableString(resstr.substring(0,3)+" "+resstr.substring(3,6));

        // The first span runs from 0 to the digit count, capped at 3; the second starts at 4,
        // after the space, so code 1234 highlights 0 to 3 and 4 to 5.
        if(code.length() < 3) {
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, code.length() + 0, 33);
        }else{
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, 3, 33);
        }

        if(code.length() > 3 && code.length() < 6){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 4, code.length()+4-3, 33);
        }else if(code.length() >= 6){
            res.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 4, 7, 33);
        }

        inputView.setText(res);
    }

    /**
     * Works like KeyboardPhoneClick but on the code field, limited to six digits, with an empty
     * value acting as backspace.
     */
    class KeyboardCodeClick implements View.OnClickListener{
        String value = "";
        TextView inputView;

        public KeyboardCodeClick(String btnValue, TextView btnInputView){
            this.value = btnValue;
            this.inputView = btnInputView;
        }

        @Override
        public void onClick(View view) {
            if(!value.equals("")){
                if(code.length() < 6)
                    code = code+value;
            }else{
                if(code.length() > 0){
                    code = code.substring(0, code.length() - 1);
                }
            }
            displayCode(inputView);
        }
    }

    @Override
    public int getCount() {
        // The page count is the size of the supplied list, so positions 0 to 4 are only set up if
        // the list holds at least five views.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so a key matches only that same view.
        return view.equals(o);
    }
}
