package au.gov.belleren.consumer.myshoprights;

public final class R {
    public static final class array {
        public static final int reminder_types=0x7f070000;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050000;
        public static final int ga_reportUncaughtExceptions=0x7f050001;
        public static final int ga_debug=0x7f050002;
    }
    public static final class drawable {
        public static final int alarm_icon=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int my_items=0x7f020003;
        public static final int orangeicon=0x7f020004;
        public static final int shopping_cart=0x7f020005;
    }
    public static final class id {
        public static final int alarm_toggle=0x7f090002;
        public static final int delete=0x7f090018;
        public static final int days_to_alert_before=0x7f090003;
        public static final int warranth_months=0x7f090005;
        public static final int webview=0x7f090007;
        public static final int header=0x7f090008;
        public static final int add_button=0x7f090009;
        public static final int item_instructions=0x7f09000a;
        public static final int list=0x7f09000b;
        public static final int zoom_image=0x7f09000c;
        public static final int reminder_spinner=0x7f09000e;
        public static final int reminder_as_text=0x7f09000f;
        public static final int edit_reminder=0x7f090010;
        public static final int image_thumb=0x7f090011;
        public static final int warranty_years=0x7f090004;
        public static final int photo_instructions=0x7f090012;
        public static final int form_storename=0x7f090013;
        public static final int form_cost=0x7f090014;
        public static final int edit=0x7f090017;
        public static final int form_itemname=0x7f09000d;
        public static final int form_date=0x7f090001;
        public static final int item_details=0x7f090016;
        public static final int detail_header=0x7f090000;
        public static final int item_name=0x7f090015;
        public static final int form_manufacturer=0x7f090006;
        public static final int menu_item_main=0x7f090019;
        public static final int menu_item_my_items=0x7f09001a;
    }
    public static final class integer {
        public static final int ga_dispatchPeriod=0x7f060000;
    }
    public static final class layout {
        public static final int alarm_details_layby=0x7f030000;
        public static final int alarm_details_voucher=0x7f030001;
        public static final int alarm_details_warranty=0x7f030002;
        public static final int main=0x7f030003;
        public static final int main_layout=0x7f030004;
        public static final int my_items_layout=0x7f030005;
        public static final int receipt_zoom=0x7f030006;
        public static final int single_item_details=0x7f030007;
        public static final int single_item_row=0x7f030008;
    }
    public static final class menu {
        public static final int context_menu=0x7f080000;
        public static final int menu_tabs=0x7f080001;
    }
    public static final class string {
        public static final int ga_trackingId=0x7f040000;
        public static final int au_gov_belleren_consumer_myshoprights_MyShopRightsMain=0x7f040001;
        public static final int au_gov_belleren_consumer_myshoprights_MyItemsActivity=0x7f040002;
        public static final int au_gov_belleren_consumer_myshoprights_ReceiptZoomActivity=0x7f040003;
        public static final int au_gov_belleren_consumer_myshoprights_SingleItemDetailsActivity=0x7f040004;
        public static final int au_gov_belleren_consumer_myshoprights_AlarmDetailsActivity=0x7f040005;
        public static final int app_name=0x7f040006;
        public static final int instructions=0x7f040007;
    }
}
