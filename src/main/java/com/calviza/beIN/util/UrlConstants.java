/*
 * Collects the absolute HTTPS addresses of the mobile app's backend endpoints as string constants,
 * and most of them are formed by appending a path segment to one shared base address. The class
 * holds no state or behavior beyond these values. Code elsewhere reads a constant and sends its
 * request to that address. The grouping comments (Welcome, Notification, Customer, Lookups,
 * Payments, Home) only sort the list, and nothing in the code depends on them.
 */
package com.calviza.beIN.util;

public class UrlConstants {

    /**
     * Each constant built as BaseURL + path is a compile-time constant, so javac copies the
     * finished string into every class that reads it. After editing the host or version here,
     * recompile those callers, or they keep the old address. The value ends without a slash, which
     * is why each appended segment starts with one: BaseURL + "/login" gives
     * .../New_Services/v2/login.
     */
    public static final String BaseURL = "https://api.service.example/mobile_app/New_Services/v2";

    /**
     *Welcome
     */
    public static final String Get_App_Constants = BaseURL + "/get_app_constants";
    /**
     * Send and verify for signed-in customers are two separate routes, each with its own constant,
     * so a caller reaches them with two distinct requests.
     */
    public static final String Send_code_logged_in_customers = BaseURL + "/send_code_for_logged_in_customers";
    public static final String Verify_code_logged_in_customers = BaseURL + "/verify_code_for_logged_in_customers";

    /**
     * The path segment can differ from the constant name: Send_stb_code_for_smartcard reaches
     * /send_stb_code_by_smartcard_number, so match server routes by the string, not the name.
     */
    public static final String Send_verification_code_for_smartcard = BaseURL + "/send_verification_code_for_smartcard";
    public static final String Validate_stb_verification_code_for_smartcard = BaseURL + "/validate_stb_verification_code_for_smartcard";
    public static final String Send_stb_code_for_smartcard = BaseURL + "/send_stb_code_by_smartcard_number";

    public static final String Country_lookup = BaseURL + "/country_lookup";
    public static final String Create_user = BaseURL + "/create_user";

    /**
     *Notification
     */

    public static final String send_registrations_verification_code_sms = BaseURL + "/send_registeration_verification_code_sms";
    /**
     * These registration paths use the segment spelling registeration while some constant names
     * use registration, so search by the path string when matching a server route. For example,
     * verify_registration_data resolves to .../v2/verify_registeration_data.
     */
    public static final String send_registration_verification_code_email = BaseURL + "/send_registeration_verification_code_email";
    public static final String send_registration_verification_code_by_call = BaseURL + "/send_registeration_verification_code_by_call";
    public static final String verify_registeration_code_sms = BaseURL + "/verify_registeration_code_sms";
    public static final String verify_registration_code_email = BaseURL + "/verify_registeration_code_email";
    public static final String verify_registration_data = BaseURL + "/verify_registeration_data";

    /**
     *Customer
     */

    public static final String Send_code_by_smartcard = BaseURL + "/send_code_by_smartcard";
    public static final String Forget_password_verify_code = BaseURL + "/forget_password_verify_code";
    public static final String Forget_password_reset = BaseURL + "/forget_password_reset";
    public static final String Get_user_subscriptions = BaseURL + "/get_user_subscriptions";
    public static final String Get_account_payments = BaseURL + "/get_account_payments";
    public static final String Get_account_orders = BaseURL + "/get_account_orders";
    public static final String Get_account_info = BaseURL + "/get_account_info";
    public static final String Get_credit_cards = BaseURL + "/get_credit_cards";
    public static final String Get_contacts_center = BaseURL + "/get_contact_centers";
    public static final String Product_plan = BaseURL + "/product_plan";
    /**
     * Here too the path is not derived from the name: this constant resolves to
     * .../v2/get_promotions_packages, and Retrieve_user below resolves to
     * .../v2/retrieve_username.
     */
    public static final String Get_promotions_for_smartcard = BaseURL + "/get_promotions_packages";
    public static final String Get_product_plan_for_smartcard = BaseURL + "/get_product_plan_for_smartcard";
    public static final String Send_code_by_username = BaseURL + "/send_code_by_username";
    public static final String Retrieve_user = BaseURL + "/retrieve_username";
    public static final String LOGIN = BaseURL + "/login";
    public static final String Confirm_email_by_smartcard = BaseURL + "/confirm_email_by_smartcard_number";
    public static final String Send_email_verification_code = BaseURL + "/send_email_verification_code";
    public static final String Validate_email_verification_code = BaseURL + "/validate_email_verification_code";
    public static final String Validate_email_verification_code_by_smartcard_number = BaseURL + "/validate_email_verification_code_by_smartcard_number";
    public static final String Send_email_verification_code_by_smartcard_number = BaseURL + "/send_email_verification_code_by_smartcard_number";
    public static final String Change_password = BaseURL + "/change_password";
    public static final String Get_user_display_name = BaseURL + "/get_user_display_name";
    public static final String Update_email = BaseURL + "/update_email";
    public static final String Update_mobile = BaseURL + "/update_mobile";
    public static final String Send_mobile_verification_code_by_sms = BaseURL + "/send_mobile_verification_code_by_sms";
    public static final String Send_mobile_code_by_call = BaseURL + "/send_mobile_verification_code_by_call";
    public static final String Send_mobile_verification_code_by_smartcard_number = BaseURL + "/send_mobile_verification_code_by_smartcard_number";
    public static final String Validate_mobile_code_by_smartcard_number = BaseURL + "/validate_mobile_code_by_smartcard_number";
    public static final String Confirm_mobile_by_smartcard = BaseURL + "/confirm_mobile_by_smartcard_number";
    public static final String Add_payment_option = BaseURL + "/add_payment_option";
    /**
     * Requests made through Delete_account go to /block_device; the constant name and the path are
     * independent, so renaming one leaves the other unchanged.
     */
    public static final String Delete_account = BaseURL + "/block_device";
    public static final String Verify_mobile_validation_code = BaseURL + "/verify_mobile_validation_code";
    /**
     * This route is separate from Send_mobile_code_by_call above: it ends in
     * /send_mobile_verification_code_by_oncallotp, while that one ends in
     * /send_mobile_verification_code_by_call.
     */
    public static final String Send_mobile_code_by_call_OTP = BaseURL + "/send_mobile_verification_code_by_oncallotp";
    public static final String Flexi_pay = BaseURL + "/flexi_pay";
    public static final String ValidateGift = BaseURL + "/validate_gift";
    public static final String getGifts = BaseURL + "/get_gifts";
    public static final String CreateGift = BaseURL + "/create_gift";
    public static final String GiftStatus = BaseURL + "/is_gift_enabled";

    public static final String walletTransfer = BaseURL + "/wallet_transfer";
    public static final String walletTransferHistory = BaseURL + "/wallet_transfer_history";
    public static final String walletTransferVerificationCode = BaseURL + "/wallet_transfer_verification_code";

    //Box office
    public static final String Get_boxoffice_products_for_smartcard = BaseURL + "/get_boxoffice_products_for_smartcard";
    /**
     * Renewal goes through the buy_boxoffice_products_for_smartcard segment; no path containing
     * renew is defined for box office here.
     */
    public static final String Renew_box_office_for_smartcard = BaseURL + "/buy_boxoffice_products_for_smartcard";

    /**
     * The spacing differs from its neighbours, but the value is still BaseURL followed by
     * /upload_customer_document.
     */
    public static final String Upload_Documents= BaseURL+ "/upload_customer_document";




    /**
     * Lookups
     */

    public static final String Service_lookup = BaseURL + "/service_lookup";
    public static final String Products_lookup = BaseURL + "/product_lookup";
    public static final String City_lookup = BaseURL + "/city_lookup";
    /**
     * This is distinct from Country_lookup in the Welcome group: Country_lookup ends in
     * /country_lookup, while this one ends in /country_lookup_register.
     */
    public static final String Country_lookup_Re = BaseURL + "/country_lookup_register";
    public static final String Installment_months_lookup = BaseURL + "/installment_months_lookup";
    public static final String AddOn_lookup = BaseURL + "/addon_lookup";
    public static final String Country_code_lookup = BaseURL + "/country_codes_lookup";
    public static final String Device_lookup = BaseURL + "/device_lookup";
    /**
     * The smartcard variant of the country code lookup is its own route,
     * /country_codes_lookup_for_smartcard, and is not a parameter on Country_code_lookup.
     */
    public static final String Country_codes_lookup_for_smartcard= BaseURL + "/country_codes_lookup_for_smartcard";
    public static final String DeliveryCityLookup= BaseURL + "/delivery_city_lookup";



    /**
     * Payments
     */
    public static final String Change_auto_renew = BaseURL + "/change_auto_renew";
    public static final String Submit_payment_info = BaseURL + "/submit_payment_info";
    public static final String  Save_customer= BaseURL + "/save_customer";
    public static final String Save_collection_customer = BaseURL + "/save_collection_customer";
    public static final String Renew_product_for_smartcard = BaseURL + "/renew_product_for_smartcard";
    /**
     * The name is spelled renweal while the path is spelled get_renewal_products_for_smartcard;
     * other classes must refer to the name exactly as written here.
     */
    public static final String Get_renweal_products_for_smartcard = BaseURL + "/get_renewal_products_for_smartcard";
    public static final String Update_account_info = BaseURL + "/update_account_info";
    public static final String Get_payment_options = BaseURL + "/get_payment_options";
    public static final String Set_default_credit_card = BaseURL + "/set_default_credit_card";
    public static final String Remove_credit_card = BaseURL + "/remove_credit_card";
    public static final String purchase_addons_for_smartcard = BaseURL + "/purchase_addons_for_smartcard";
    public static final String Get_available_addons_for_smartcard =BaseURL+ "/get_available_addons_for_smartcard";
    /**
     * This and the next two constants are three separate wallet availability routes, distinguished
     * only by the suffixes none, _flexi and _instalment.
     */
    public static final String Is_wallet_available =BaseURL+ "/is_wallet_available";
    public static final String Is_wallet_available_flexi =BaseURL+ "/is_wallet_available_flexi";
    public static final String Is_wallet_available_instalment =BaseURL+ "/is_wallet_available_instalment";
    public static final String Activate_signal = BaseURL+ "/activate_signal";
    public static final String Get_subscription_numbers =BaseURL+ "/get_subscription_numbers";
    public static final String Topup_smartcard =BaseURL+ "/topup_smartcard";

    /**
     * Home
     */
    public static final String Get_flexi_products = BaseURL + "/get_flexi_products";
    /**
     * process_gpay sits among the Home entries but, like the others, is just BaseURL plus its
     * segment.
     */
    public static final String process_gpay= BaseURL + "/process_gpay";
    public static final String Get_flexi_product_payment_info = BaseURL + "/get_flexi_product_payment_info";
    public static final String Get_home_slider = BaseURL + "/get_home_slider";
    public static final String get_bein_channels= BaseURL+ "/get_bein_channels";
    public static final String Pay_installments = BaseURL+ "/pay_installments";
    /**
     * The daily pass appears in two constants, this details lookup and buy_daily_pass_product
     * below, each with its own path.
     */
    public static final String Get_daily_pass_product_details = BaseURL+ "/get_daily_pass_product_details";

    public static final String get_promo_details= BaseURL+ "/get_promo_details";
    public static final String buy_daily_pass_product= BaseURL+ "/buy_daily_pass_product";

    /**
     * This constant and the three after it spell out the full address instead of concatenating
     * BaseURL. Editing BaseURL therefore leaves these four pointing at the host and version
     * written here, and each must be edited on its own.
     */
    public static final String CheckVerifiedDocumentsExist = "https://api.service.example/mobile_app/New_Services/v2/check_verified_documents_exist";
    public static final String change_username = "https://api.service.example/mobile_app/New_Services/v2/change_username";
    public static final String create_account= "https://api.service.example/mobile_app/New_Services/v2/create_account";
    public static final String submit_validation_result = "https://api.service.example/mobile_app/New_Services/v2/submit_validation_result";

}
