package com.dorbevex.android.internal.attribute;

import android.content.Context;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.Hub;
import com.dorbevex.android.internal.service.RequestService;
import com.dorbevex.android.internal.storage.Database;
import com.dorbevex.android.internal.utils.DateUtils;
import com.dorbevex.android.internal.utils.Ln;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Set;

public class AttributeManager {

    /**
     * Maximum attribute size accepted
     */
    public static final int MAX_SIZE_ACCEPTED = 450;

    /**
     * Logs are written under the DorbeVex class name, not this class, so SDK messages share one
     * tag.
     */
    private static final String TAG = DorbeVex.class.getSimpleName();

    private static final String CUSTOMER_ID_TYPE_DEVICE = "device_id";
    private static final String CUSTOMER_ID_TYPE_USER = "user_id";
    private static final String CUSTOMER_CURRENT_DEVICE ="current_devices";
    private static final String CUSTOMER_CURRENT_USER ="current_user";

    private static final String USER_LAST_NAME = "last_name";
    private static final String USER_FIRST_NAME ="first_name";
    private static final String USER_EMAIL = "email";
    private static final String USER_CITY ="city";
    private static final String USER_DATE_OF_BIRTH ="date_of_birth";
    private static final String USER_PROFILE_PICTURE_URL ="profile_picture_url";
    private static final String USER_GENDER ="gender";
    private static final String USER_COUNTRY = "country";
    private static final String USER_REGION = "region";

    private static final String SOR_SDK_ANDROID="SOR-SDK_";

    private String customerIdType =CUSTOMER_ID_TYPE_USER;
    private String customerId;
    private static final AttributeManager attributeManager = new AttributeManager();

    private Database database;

    private boolean init;

    private String sor;

    private DateUtils dateUtils = new DateUtils();


    public enum Gender{

        MALE("male"),FEMALE("female"),OTHER("other");

        private String gender;

        Gender(String gender) {
            this.gender = gender;
        }
    }

    AttributeManager() {
    }

    /**
     * Returns the shared instance even before init; the public methods then do nothing instead of
     * failing, so an uninitialised manager drops every write after this log line.
     */
    public static AttributeManager getInstance(){

        if ( !attributeManager.init)
            Ln.e(TAG,"AttributManager is not initialized correctly");

        return attributeManager;
    }

    public static synchronized void init(Context context) {

        attributeManager.database =new Database(context);
        // The sor is the prefix plus 32 lowercase hex digits of the MD5 of the lowercased platform
        // name followed by the package name, so it is stable per platform and app.
        attributeManager.sor =SOR_SDK_ANDROID+md5(Configuration.getSdkPlatform().toLowerCase()+context.getPackageName());

        attributeManager.customerId = Configuration.getUserId();
        // A missing user id, or one equal to the device id ignoring case, means no real user is
        // logged in, so records are keyed by the device instead.
        if ( attributeManager.customerId==null || attributeManager.customerId.equalsIgnoreCase(Configuration.getDeviceId())){
            attributeManager.customerIdType =CUSTOMER_ID_TYPE_DEVICE;
            attributeManager.customerId = Configuration.getDeviceId();
        }
        attributeManager.init =true;
    }

    /**
     * This variant takes the customer id as given, always keys by device, and uses the bare prefix
     * as sor.
     */
    static synchronized void init(Context context, String customerId) {

        attributeManager.database =new Database(context);
        attributeManager.sor =SOR_SDK_ANDROID;

        attributeManager.customerId =customerId;
        attributeManager.customerIdType =CUSTOMER_ID_TYPE_DEVICE;

        attributeManager.init =true;
    }


    public String getSor() {
        return sor;
    }

    /**
     * define active user identifier
     * @param userId
     */
    public void setUserId(String userId) {

        // Null or blank ids are ignored, so this cannot be used to log out; use unsetUserId for
        // that.
        if (init && (userId!=null && userId.trim().length() >0)){
            this.customerId = userId;
            this.customerIdType = CUSTOMER_ID_TYPE_USER;
            Configuration.saveUserId(this.customerId);
            updateUserId(userId);

            Hub.getLogManager().setUserId(userId);

        }
    }


    /**
     * remove active user Id , and set user as anonymous
     */
    public void unsetUserId() {

        // removeUserId must run before saveUserId(null): it reads the stored user id and writes
        // nothing once that is cleared.
        if (init && Configuration.getUserId()!=null && Configuration.getUserId().trim().length()!=0) {
            removeUserId();
            this.customerId = Configuration.getDeviceId();
            this.customerIdType =CUSTOMER_ID_TYPE_DEVICE;
            Configuration.saveUserId(null);
            Hub.getLogManager().setUserId(null);
        }
    }

    public String getUserId() {
        return !init ? null : Configuration.getUserId();
    }

    /**
     * Save String user last name in attribute store
     * @param lastName
     */
    public void setLastName(String lastName) {
        setString(USER_LAST_NAME, lastName);
    }

    /**
     * Save String user first name in attribute store
     * @param firstName
     */
    public void setFirstName(String firstName) {
        setString(USER_FIRST_NAME, firstName);
    }

    /**
     * Save String user email in attribute store
     * @param email
     */
    public void setEmail(String email) {
        setString(USER_EMAIL, email);
    }

    /**
     * Save String user city in attribute store
     * @param city
     */
    public void setCity(String city) {
        setString(USER_CITY, city);
    }

    /**
     * Save date user birthdate in attribute store
     * @param date
     */
    public void setBirthDate(Date date) {
        setDate(USER_DATE_OF_BIRTH, date);
    }

    /**
     * Save String user profile picture Url in attribute store
     * @param profilePictureUrl
     */
    public void setProfilePictureUrl(String profilePictureUrl) {
         setString(USER_PROFILE_PICTURE_URL, profilePictureUrl);
    }

    /**
     * Save Gender value in user attribute store
     * @param gender
     */
    public void setGender(Gender gender) {
        // A null gender throws here, unlike the String overload, which catches errors.
        setString(USER_GENDER, gender.gender);
    }

    /**
     * Save Gender value in user attribute store
     * @param gender must correspond to one of [MALE,FEMALE,OTHER] value. Value is case sensitive
     */
    public void setGender(String gender) {
        try {
            // Enum valueOf matches the constant name exactly, so only "MALE", "FEMALE" or "OTHER"
            // are accepted; anything else, including null, is only logged.
            Gender g = Gender.valueOf(gender);
            setString(USER_GENDER, g.gender);
        }
        catch(Exception e){
            Ln.d(TAG,"Gender value must be one of { \"male\",\"female\", \"other\"}");
        }
    }

    /**
     * Save country value in user attribute store
     * @param country
     */
    public void setCountry(String country) {
        setString(USER_COUNTRY, country);
    }

    /**
     * Save region of country in user attribute store
     * @param region
     */
    public void setRegion(String region) {
        setString(USER_REGION, region);
    }


    /**
     * Remove  value {@param value} from set element {@param key} . If value does not exist in set element , attribute is not modified.
     * @param key corresponding to a set element
     * @param value to remove
     */
    public void remove(String key, String value) {
        if (init) {
            // A pending SET_ADD of the same value for this customer is deleted first, so an add
            // followed by a remove does not leave both records queued.
            database.deleteAttribute(key, customerId, Action.SET_ADD, value);
            removeObject(key, value);
        }
    }

    /**
     * Remove collection of values from set element {@param key} . If some values of the collection do not exist in set element , attribute is not modified.
     * @param key corresponding to a set element
     * @param values collection corresponding to values to remove.
     */
    public void remove(String key, Set<String> values) {
        // A null set is logged and skipped; an empty set does nothing. Each value is queued as its
        // own record.
        if (values == null)
            Ln.d(TAG, "Cannot remove empty set");
        else {

            for (String v: values) {
               remove(key,v);
            }
        }
    }

    /**
     * Remove value {@param value} from Set {@param key}
     *
     * @param key
     * @param value
     */
    private void removeObject(String key, String value) {

        if (key==null || value == null)
            Ln.d(TAG,"Cannot remove null or  empty from set");

        else
            putAttribute(key, value, Action.SET_REMOVE, AttributeType.STRING);
    }

    /**
     * Add value {@param value} to Set {@param key}
     *
     * @param key
     * @param value
     */
    private void addObject(String key, String value) {

        if (key==null || value == null)
            Ln.d(TAG,"Cannot add null  or  empty to set");
        else
            putAttribute(key, value, Action.SET_ADD, AttributeType.STRING);
    }

    /**
     * Add  value to set element {@param key} . If elements does not exis , new set element is created. If value already exist , attribute is not modified.
     * @param key corresponding to a set element
     * @param value to add
     */
    public void add(String key, String value) {

        if (init) {
            // Mirror of remove: a pending SET_REMOVE of the same value is dropped before the
            // SET_ADD is queued.
            database.deleteAttribute(key, customerId, Action.SET_REMOVE, value);
            addObject(key, value);
        }
    }

    /**
     * Add collection of values to set element {@param key} .
     * @param key corresponding to a set element
     * @param values collection corresponding to values to add.
     */
    public void add(String key, Set<String> values) {
        if (values == null)
            Ln.d(TAG, "Empty set  cannot be added");
        else{
            for (String v: values) {

                add(key, v);
            }
        }
    }

    /**
     * Save {@param value } long value to attribute {@param key}
     *
     * @param key
     * @param value long
     */
    public void setLong(String key, Long value) {
        setObject(key, value, AttributeType.LONG);
    }

    /**
     * Save {@param value } integer value to attribute {@param key}
     *
     * @param key
     * @param value Integer
     */
    public void setInt(String key, Integer value) {
        setObject(key, value, AttributeType.INTEGER);
    }

    /**
     * Save {@param value } integer value to attribute {@param key}
     *
     * @param key
     * @param value integer
     */
    public void setNumber(String key, Integer value) {
        setObject(key, value, AttributeType.INTEGER);
    }

    /**
     * Save {@param value } long value to attribute {@param key}
     *
     * @param key
     * @param value long
     */
    public void setNumber(String key, Long value) {
        setObject(key, value, AttributeType.LONG);
    }

    /**
     * Save {@param value } double value to attribute {@param key}
     *
     * @param key
     * @param value double
     */
    public void setNumber(String key, Double value) {
        setObject(key, value, AttributeType.DOUBLE);
    }

    /**
     * Save {@param value } double value to attribute {@param key}
     *
     * @param key
     * @param value double
     */
    public void setDouble(String key, Double value) {
        setObject(key, value, AttributeType.DOUBLE);
    }

    /**
     * Save {@param value } boolean value to attribute {@param key}
     *
     * @param key
     * @param value boolean
     */
    public void setBoolean(String key, Boolean value) {
        setObject(key, value, AttributeType.BOOLEAN);
    }

    /**
     * Save {@param value } String value to attribute {@param key}
     *
     * @param key
     * @param value String
     */
    public void setString(String key, String value) {
        setObject(key, value, AttributeType.STRING);
    }

    /**
     * Save {@param date} date value to attribute {@param key}
     *
     * @param key
     * @param date Date
     */
    public void setDate(String key, Date date) {
        // Dates are sent as formatted strings with type STRING, not as a separate date type.
        setObject(key, dateUtils.convertDateToString(date), AttributeType.STRING);
    }

    /**
     * Save {@param date} date value to attribute {@param key}
     *
     * @param key
     * @param date Date
     */
    public void setDateTime(String key, Date date) {
        setObject(key, dateUtils.convertDateTimeToString(date), AttributeType.STRING);
    }


    /**
     * Delete attribute {@param key}
     * @param key attribute name
     */
    public void delete(String  key) {
        if (init) {
            // Pending plain-value records for this key are dropped, then a record with a null
            // value and action NONE is queued to mark the deletion.
            database.deleteAttribute(key,customerId, Action.NONE);
            putAttribute(key,null,Action.NONE,null);
        }
    }

    /**
     * Empty set element  {@param key}
     * @param key corresponding to a set element
     */
    public void empty(String  key) {

        if (init) {
            // All pending records for this key and customer are dropped, set operations included,
            // before SET_EMPTY is queued.
            database.deleteAttribute(key,customerId);
            putAttribute(key, null, Action.SET_EMPTY, null);
        }

    }


    /**
     * Trig onserver validation  of user attributes
     * @param context
     */
    public void validateAttributes(Context context){
        RequestService.executeUploadAttributesRequest(context);
    }


    /**
     * Save  attribute {@param key} and its value {@param value} with a type {@param type}
     * @param key attribute name
     * @param value attribute value
     * @param type attribute type
     */
    private void setObject(String key, Object value, AttributeType type) {
        putAttribute(key,value,Action.NONE,type);
    }

    /**
     * Save  attribute {@param key} and its value {@param value} with a type {@param type}.
     * If attribute is a set , it associate value the corresponding action {@param action}
     *
     * @param key attribute name
     * @param value attribute value
     * @param action
     * @param type attribute type
     */
    private void putAttribute(String key, Object value, Action action, AttributeType type) {

        if (init) {
            if (key == null || key.trim().length() == 0) {
                Ln.d(TAG, "attribute key cannot be empty or null");
            } else {
                FAAttribute faAttribute= new FAAttribute(customerId, customerIdType);
                faAttribute.setAttributeKey(key);
                // A null value turns any action other than SET_EMPTY into NONE, so a null value is
                // only ever queued as a plain deletion or an emptied set.
                action = value != null || action == Action.SET_EMPTY ? action : Action.NONE;
                faAttribute.setActionType(action == null ? Action.NONE : action);

                // A null type is stored as STRING by FAAttribute.
                faAttribute.setAttributeType(type);
                faAttribute.setAttributeValue(value);
                database.save(faAttribute);
            }
        }
    }





    /**
     * Get MD5 of {@param s}
     * @param s
     * @return the md5 in hex representation of s
     */
    private static final String md5(final String  s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {

                // Masking with 0xFF turns the signed byte into 0-255; padding keeps two digits per
                // byte, e.g. 0x0A gives "a", padded to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Without MD5 the input itself, minus dots, is returned, so the sor then holds the
        // platform name and package name in readable form.
        return s.replace(".", "");

    }

    private void updateUserId(String id){

        if (init && id!=null && id.length()!=0) {
            // Two records link user and device: the device id is added to the user's
            // current_devices set, and the device's current_user is set to the user id.
            FAAttribute attribute = new FAAttribute(id, CUSTOMER_ID_TYPE_USER);
            attribute.setAttributeValue(Configuration.getDeviceId());
            attribute.setAttributeKey(CUSTOMER_CURRENT_DEVICE);
            attribute.setActionType(Action.SET_ADD);

            database.save(attribute);

            FAAttribute currentUserAttribute = new FAAttribute(Configuration.getDeviceId(), CUSTOMER_ID_TYPE_DEVICE);
            currentUserAttribute.setAttributeValue(id);
            currentUserAttribute.setAttributeKey(CUSTOMER_CURRENT_USER);
            database.save(currentUserAttribute);
        }
    }
    private void removeUserId(){

        if (init && Configuration.getUserId()!=null && Configuration.getUserId().length()!=0) {

            FAAttribute attribute = new FAAttribute(Configuration.getUserId(), CUSTOMER_ID_TYPE_USER);
            attribute.setAttributeValue(Configuration.getDeviceId());
            attribute.setAttributeKey(CUSTOMER_CURRENT_DEVICE);
            attribute.setActionType(Action.SET_REMOVE);
            database.save(attribute);

            // Saved with no value and the default NONE action, the same shape delete() queues,
            // while the device is removed from the user's current_devices set above.
            FAAttribute currentUserAttribute = new FAAttribute(Configuration.getDeviceId(), CUSTOMER_ID_TYPE_DEVICE);
            currentUserAttribute.setAttributeKey(CUSTOMER_CURRENT_USER);
            database.save(currentUserAttribute);
        }
    }

    /**
     * These package-private setters bypass init() and let the database, identity and init flag be
     * set directly.
     */
    void setDatabase(Database database) {
        this.database = database;
    }

    void setCustomerIdType(String customerIdType) {
        this.customerIdType = customerIdType;
    }


    void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    void setInit(boolean init) {
        this.init = init;
    }


    public void setSor(String sor) {
        this.sor = sor;
    }
}
