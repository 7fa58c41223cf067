/*
 * Holds the promotion dialog settings that the config JSON describes: a show flag, a second flag
 * for Chinese, a count, and one ContentBean of texts each for English and Japanese. The field
 * names mirror the keys of DEFAULT_CONFIG_JSON in ConfigSPUtils, such as chine_show and show_size.
 * Any field that a JSON text leaves out keeps the default set here.
 */
package com.example.hss2fpv.email;

public class ConfigBean {

    /**
     * show : true
     * chine_show : false
     * show_size : 10
     * button_text: "Get Extra One Free",
     * dialog_message : "To CLAIM it,send “Get Extra One Free” to us",
     * email_title : "",
     * email_message : "Get Extra One Free"
     */

    private boolean show = true;
    private boolean chine_show = false;
    /**
     * Defaults to 10, the same value the built-in default JSON gives.
     */
    private int show_size = 10;

    /**
     * Null until set, since no default ContentBean is created; callers reading the texts must
     * handle a missing language block.
     */
    private ContentBean english;
    private ContentBean japanese;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isChine_show() {
        return chine_show;
    }

    public void setChine_show(boolean chine_show) {
        this.chine_show = chine_show;
    }

    public int getShow_size() {
        return show_size;
    }

    public void setShow_size(int show_size) {
        this.show_size = show_size;
    }

    public ContentBean getJapanese() {
        return japanese;
    }

    public void setJapanese(ContentBean japanese) {
        this.japanese = japanese;
    }

    public ContentBean getEnglish() {
        return english;
    }

    public void setEnglish(ContentBean english) {
        this.english = english;
    }

    /**
     * One language's texts: the button label, the dialog message, and the recipient, subject and
     * body of the email. Both languages in the default JSON leave email_title empty.
     */
    public static class ContentBean {

        private String button_text;
        private String dialog_message;
        private String email;
        private String email_title;
        private String email_message;

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public String getDialog_message() {
            return dialog_message;
        }

        public void setDialog_message(String dialog_message) {
            this.dialog_message = dialog_message;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmail_title() {
            return email_title;
        }

        public void setEmail_title(String email_title) {
            this.email_title = email_title;
        }

        public String getEmail_message() {
            return email_message;
        }

        public void setEmail_message(String email_message) {
            this.email_message = email_message;
        }
    }
}
