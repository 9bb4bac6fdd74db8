package edu.welrivex.loui.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/*
 * tel_struct can contain the following members. Those labeled "(optional)" are
 * returned from the tel_status only when the information is accurate; for
 * example, telobj will be returned if the telescope positionis near the current
 * objra/objdec fields.
 * 
 * ra string ra is set at initialization and when you Connect, and updated when
 * you set objra objra is set when you Connect, and updated when you set objra
 * ra-rate double ra-rate is set when you Connect, and updated when you set
 * objra ra-slew double ra-rate is set when you Connect, and updated when you
 * set objra dec string dec is set when you Connect, and updated when you set
 * objdec objdec is set when you Connect, and updated when you set objdec
 * dec-rate double dec-rate is set when you Connect, and updated when you set
 * objdec dec-slew double dec-slew is set when you Connect, and updated when you
 * set objdec date string date is set from computer UT when you Connect, updated
 * when you start a slew ut string ut is set from computer UT when you Connect,
 * updated when you start a slew ha double ha is set when you Connect, and
 * updated when you set objra lst string lst is set when you Connect, and
 * updated when you set objra airmass double airmass is set when you Connect,
 * and updated when you set objra zd double zd is set when you Connect, and
 * updated when you set objra filtpos integer filtpos is set when you Connect,
 * updated when you set filter focus double focus is set when you Connect,
 * updated when you set focus domestat integer domestat is set when you Connect,
 * updated when you (Un)Close Dome dome string dome is set when you Connect,
 * updated when you (Un)Close Dome tracking integer tracking is set when you
 * Connect, updated when you set Tracking lock-mode string lock-mode is set when
 * you Connect, updated when you lock or steer the TCS epoch double epoch is set
 * when you run the camcfg proc, updated when you set objra scale double scale
 * is set when you run the camcfg proc, and updated when you (Un)Auto Focus
 * longitude string longitude is set when you run the camcfg proc latitude
 * string latitude is set when you run the camcfg proc altitude string altitude
 * is set when you run the camcfg proc rotangle double rotangle is set when you
 * Connect, and updated when you set objra 
 * +telname string (optional) telname is set when you Connect, updated when
 *            you set objra
 * +observatory string (optional) observatory is set when you Connect, updated
 *              when you set objra 
 * tel-id integer Set from the tcs.ini file.
 * obsra string (optional) obsra is set when you Connect, and updated at the end
 *       of slew
 * obsdec string (optional) obsdec is set when you Connect, and updated at the
 *        end of slew 
 * +telobj string (optional) telobj is set when you run the camcfg proc, updated
 *         when you set objra 
 */

@Root(name = "tel_struct")
public class TelescopeStructure {

    // TODO: decide float vs. double
    @Element(required = false)
    String ra;

    /**
     * Every element is optional, so a reply that omits dec leaves this field null instead of
     * failing the read.
     */
    @Element(required = false)
    String dec;

    /**
     * obsra and obsdec are marked optional in the header above. Null here means the reply carried
     * no such element, not a zero position.
     */
    @Element(required = false)
    String obsra;

    @Element(required = false)
    String obsdec;

    /**
     * The XML names use hyphens, which Java identifiers cannot hold, so the name attribute maps
     * ra-rate onto raRate. Renaming the field keeps the XML name as long as this attribute stays.
     */
    @Element(required = false, name = "ra-rate")
    Float raRate;

    @Element(required = false, name = "dec-rate")
    Float decRate;

    @Element(required = false)
    String date; // ?ignored?

    @Element(required = false)
    String ut; // ?ignored?

    /**
     * ha, airmass, zd, epoch and rotangle keep the element text exactly as received, and nothing
     * here parses it. Changing one of them to a numeric type makes the whole read fail on text
     * that does not parse as that number.
     */
    @Element(required = false)
    String ha; // ?ignored?

    @Element(required = false)
    String lst; // ?ignored?

    @Element(required = false)
    String airmass; // ?ignored?

    @Element(required = false)
    String zd;

    /**
     * Wrapper types instead of int or float let a missing element stay null. A primitive would
     * read as 0 and hide that the element was absent.
     */
    @Element(required = false)
    Integer filtpos;

    @Element(required = false)
    Float focus;

    @Element(required = false)
    Integer domestat;

    @Element(required = false)
    String dome; // ?ignored?

    @Element(required = false)
    Integer tracking;

    @Element(required = false, name = "lock-mode")
    String lockMode;

    @Element(required = false)
    String epoch;

    @Element(required = false)
    Float scale;

    @Element(required = false)
    String longitude;

    @Element(required = false)
    String latitude;

    @Element(required = false)
    String altitude;

    @Element(required = false)
    String rotangle;

    /**
     * telname, observatory and telobj are optional per the header, so callers have to handle null
     * for each of them.
     */
    @Element(required = false)
    String telname;

    @Element(required = false)
    String observatory;

    @Element(required = false, name = "ra-slew")
    Float raSlew;

    @Element(required = false, name = "dec-slew")
    Float decSlew;

    @Element(required = false)
    String telobj;

    /**
     * Mapped from tel-id. It is Integer so that an absent element stays null.
     */
    @Element(required = false, name = "tel-id")
    Integer telId;

    /**
     * @return the telId
     */
    public Integer getTelId() {
        // Returns null when the reply had no tel-id element. Unboxing that into an int throws
        // NullPointerException.
        return telId;
    }

    /**
     * @param telId
     *            the telId to set
     */
    public void setTelId(Integer telId) {
        this.telId = telId;
    }

    /**
     * @return the telname
     */
    public String getTelname() {
        return telname;
    }

    /**
     * @param telname
     *            the telname to set
     */
    public void setTelname(String telname) {
        this.telname = telname;
    }

    /**
     * @return the observatory
     */
    public String getObservatory() {
        return observatory;
    }

    /**
     * @param observatory
     *            the observatory to set
     */
    public void setObservatory(String observatory) {
        this.observatory = observatory;
    }

    /**
     * @return the altitude
     */
    public String getAltitude() {
        return altitude;
    }

    /**
     * @param altitude
     *            the altitude to set
     */
    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    /**
     * @return the longitude
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the latitude
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * @return the scale
     */
    public Float getScale() {
        return scale;
    }

    /**
     * @param scale
     *            the scale to set
     */
    public void setScale(Float scale) {
        this.scale = scale;
    }

    /**
     * @return the ra (nominal - ignore)
     */
    public String getRa() {
        return ra;
    }

    /**
     * @param ra
     *            the ra (nominal - ignore) to set
     */
    public void setRa(String ra) {
        this.ra = ra;
    }

    /**
     * @return the obsra
     */
    public String getObsra() {
        return obsra;
    }

    /**
     * @param obsra
     *            the obsra to set
     */
    public void setObsra(String obsra) {
        this.obsra = obsra;
    }

    /**
     * @return the raRate
     */
    public Float getRaRate() {
        // Null when ra-rate was absent. Check for null before unboxing into a float.
        return raRate;
    }

    /**
     * @param raRate
     *            the raRate to set
     */
    public void setRaRate(Float raRate) {
        this.raRate = raRate;
    }

    /**
     * @return the raSlew
     */
    public Float getRaSlew() {
        return raSlew;
    }

    /**
     * @param raSlew
     *            the raSlew to set
     */
    public void setRaSlew(Float raSlew) {
        this.raSlew = raSlew;
    }

    /**
     * @return the dec (nominal - ignore)
     */
    public String getDec() {
        return dec;
    }

    /**
     * @param dec
     *            the dec (nominal - ignore) to set
     */
    public void setDec(String dec) {
        this.dec = dec;
    }

    /**
     * @return the obsdec
     */
    public String getObsdec() {
        return obsdec;
    }

    /**
     * @param obsdec
     *            the obsdec to set
     */
    public void setObsdec(String obsdec) {
        this.obsdec = obsdec;
    }

    /**
     * @return the decRate
     */
    public Float getDecRate() {
        return decRate;
    }

    /**
     * @param decRate
     *            the decRate to set
     */
    public void setDecRate(Float decRate) {
        this.decRate = decRate;
    }

    /**
     * @return the decSlew
     */
    public Float getDecSlew() {
        return decSlew;
    }

    /**
     * @param decSlew
     *            the decSlew to set
     */
    public void setDecSlew(Float decSlew) {
        this.decSlew = decSlew;
    }

    /**
     * @return the telobj
     */
    public String getTelobj() {
        return telobj;
    }

    /**
     * @param telobj
     *            the telobj to set
     */
    public void setTelobj(String telobj) {
        this.telobj = telobj;
    }

    /**
     * @return the lst
     */
    public String getLst() {
        return lst;
    }

    /**
     * @param lst
     *            the lst to set
     */
    public void setLst(String lst) {
        this.lst = lst;
    }

    /**
     * @return the ha
     */
    public String getHa() {
        return ha;
    }

    /**
     * @param ha
     *            the ha to set
     */
    public void setHa(String ha) {
        this.ha = ha;
    }

    /**
     * @return the epoch
     */
    public String getEpoch() {
        return epoch;
    }

    /**
     * @param epoch
     *            the epoch to set
     */
    public void setEpoch(String epoch) {
        this.epoch = epoch;
    }

    /**
     * @return the date (should be ignore)
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            the date (should be ignore) to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the zd
     */
    public String getZd() {
        return zd;
    }

    /**
     * @param zd
     *            the zd to set
     */
    public void setZd(String zd) {
        this.zd = zd;
    }

    /**
     * @return the ut (should be ignore
     */
    public String getUt() {
        return ut;
    }

    /**
     * @param ut
     *            the ut (should be ignore to set
     */
    public void setUt(String ut) {
        this.ut = ut;
    }

    /**
     * @return the airmass (should be ignored)
     */
    public String getAirmass() {
        return airmass;
    }

    /**
     * @param airmass
     *            the airmass (should be ignored) to set
     */
    public void setAirmass(String airmass) {
        this.airmass = airmass;
    }

    /**
     * @return the dome (should be ignored)
     */
    public String getDome() {
        return dome;
    }

    /**
     * @param dome
     *            the dome (should be ignored) to set
     */
    public void setDome(String dome) {
        this.dome = dome;
    }

    /**
     * @return the domestat
     */
    public Integer getDomestat() {
        // Null when domestat was absent, so test for null or use equals instead of unboxing for a
        // comparison.
        return domestat;
    }

    /**
     * @param domestat
     *            the domestat to set
     */
    public void setDomestat(Integer domestat) {
        this.domestat = domestat;
    }

    /**
     * @return the focus
     */
    public Float getFocus() {
        return focus;
    }

    /**
     * @param focus
     *            the focus to set
     */
    public void setFocus(Float focus) {
        this.focus = focus;
    }

    /**
     * @return the filtpos
     */
    public Integer getFiltpos() {
        return filtpos;
    }

    /**
     * @param filtpos
     *            the filtpos to set
     */
    public void setFiltpos(Integer filtpos) {
        this.filtpos = filtpos;
    }

    /**
     * @return the lockMode
     */
    public String getLockMode() {
        return lockMode;
    }

    /**
     * @param lockMode
     *            the lockMode to set
     */
    public void setLockMode(String lockMode) {
        this.lockMode = lockMode;
    }

    /**
     * @return the tracking
     */
    public Integer getTracking() {
        // Null when tracking was absent. A comparison such as getTracking() == 1 unboxes and
        // throws on null.
        return tracking;
    }

    /**
     * @param tracking
     *            the tracking to set
     */
    public void setTracking(Integer tracking) {
        this.tracking = tracking;
    }

    /**
     * @return the rotangle
     */
    public String getRotangle() {
        return rotangle;
    }

    /**
     * @param rotangle
     *            the rotangle to set
     */
    public void setRotangle(String rotangle) {
        this.rotangle = rotangle;
    }
}
