/*
 * Holds observer names, module identifiers, image storage settings, disk space counters and host
 * details from the uname command. The Simple XML framework maps these to and from an info_struct
 * element, with every element optional. A partial document leaves the missing fields at null, or
 * at zero for the two disk counters. Besides plain accessors, a few derived getters turn raw
 * values into display text. These build the image file name from filename, dashnum, imageno and
 * fitson, give disk sizes in gigabytes, and give on/off labels for the FITS and analysis flags. A
 * main method writes a sample object to XML on standard output.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.DateTimeMatcher;
import edu.welrivex.lig.common.utils.HelperUtilities;

import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * The root name info_struct is also used by MoveModule, ObserverConfig and StorageConfig.
 */
@Root(name = "info_struct")
public class InfoStructure extends BaseModel {
    
    /**
     * Every element here is declared with required = false, so an element missing from the XML
     * leaves its field at its initial value instead of failing the read.
     */
    @Element(required = false)
    private String observers;
    @Element(required = false)
    private String obsaffil;
    
    @Element(required = false)
    private String loisvers;
    @Element(required = false)
    private String ccdmod;    // CCD Camera module
    @Element(required = false)
    private String irmod;     // Infrared Camera module
    @Element(required = false)
    private String telmod;    // Telescope module
    @Element(required = false)
    private String instmod;   // Instrument module
    @Element(required = false)
    private String dispmod;   // Storage/Display module
     
    /**
     * ##Image storage information
                                               "path":"/data/",
                                               "filename",base name of the img.
                                               "analysison":0,            //0=analyzer off, 1=analyzer on.
                                               "fitson":0,                //0=fits generation off 1=on.
                                               "telext":0,                //0=telescope information in extended header.
                                               "ccdext":0,                //0=ccd information in extended header.
                                               "instext":1,               //1=instrument information in extended header.
                                               "telew":"E",               //East or West.
                                               "imageno":2,               //Present image number.
                                               "split-num":0,             //default 0
                                               "store":1,                 //dflt=1, display only store==0
                                               "test":"off",
                                               "focus":"on",
                                               "dome-flat":"on",
                                               "frameno":2,
                                               "dashnum":"off",

     */
    @Element(required = false)
    private String path;                // Base path where image is located
    @Element(required = false)
    private String filename;            // Base file name
    @Element(required = false)
    private String analysison;          // Analysis mode? (0 = analyzer off , 1 = analyzer on
    /**
     * getFullFileName treats this as on only for "on" or "1", while getFitsonText treats any value
     * other than "0" as on. For example, "yes" is shown as on but adds no .fits extension.
     */
    @Element(required = false)
    private String fitson;              // FITS mode on/off
    @Element(required = false)
    private String telext;              // Telescope in extended header
    @Element(required = false)
    private String ccdext;              // CCD in extended header
    @Element(required = false)
    private String instext;             // Instrument in extended header
    @Element(required = false)
    private String telew;               // East or West
    @Element(required = false)
    private String imageno;             // LOIS image number
    /**
     * The XML names split-num and dome-flat contain hyphens, which Java identifiers cannot, so the
     * annotation name maps them onto camel-case fields. Renaming the field does not change the XML
     * element name.
     */
    @Element(required = false, name = "split-num")
    private String splitNum;
    @Element(required = false)
    private String store;               // Store?
    @Element(required = false)
    private String test;                // Test mode?
    @Element(required = false)
    private String focus;               // Focus analysis (on/off)
    @Element(required = false, name = "dome-flat")
    private String domeFlat;            // Dome Flat mode
    
    @Element(required = false)
    private String frameno;             // LOIS frame number
    @Element(required = false)
    private String dashnum;             // Dash-Number; on/off
    
    /**
     * ##File storage info
             "disk-total": 100000000,
             "disk-avail": 50000000,
             "lois-tclcmd": "/opt/lois/bin/lois6 -scriptoff -logfile /opt/lois/data/lois.la",
             "lois-tclresults": "...",
             "loui-broker": "broker.example"
                             
     */
    @Element(required = false, name = "disk-total")
    private Long diskTotal = new Long(0L);        // Total disk space
    /**
     * Both disk counters start at zero rather than null, so getDiskUsed and the display getters
     * can unbox them when the XML omits these elements. A null passed to either setter would make
     * that unboxing throw NullPointerException.
     */
    @Element(required = false, name = "disk-avail")
    private Long diskAvail = new Long(0L);        // Disk space available
     
    @Element(required = false, name = "lois-tclcmd")
    private String loisTclcmd;         // Lois TCL Command
    @Element(required = false, name = "lois-tclresults")
    private String loisTclresults;     // Lois TCL results 
    @Element(required = false, name = "loui-broker")
    private String louiBroker;
         
    /**
     * ## Info from the uname command
        "sysname": "Linux",
        "nodename": "host.example",
        "release": "...",
        "version": "...",
        "machine": "i686" 
     */
    @Element(required = false)
    private String sysname;
    @Element(required = false)
    private String nodename;
    @Element(required = false)
    private String release;
    @Element(required = false)
    private String version;
    @Element(required = false)
    private String machine;

    public InfoStructure() {
        super();
    }

    public String getObservers() {
        return observers;
    }

    public void setObservers(String observers) {
        this.observers = observers;
    }

    public String getObsaffil() {
        return obsaffil;
    }

    public void setObsaffil(String obsaffil) {
        this.obsaffil = obsaffil;
    }

    public String getLoisvers() {
        return loisvers;
    }

    public void setLoisvers(String loisvers) {
        this.loisvers = loisvers;
    }

    public String getCcdmod() {
        return ccdmod;
    }

    public void setCcdmod(String ccdmod) {
        this.ccdmod = ccdmod;
    }

    public String getIrmod() {
        return irmod;
    }

    public void setIrmod(String irmod) {
        this.irmod = irmod;
    }

    public String getTelmod() {
        return telmod;
    }

    public void setTelmod(String telmod) {
        this.telmod = telmod;
    }

    public String getInstmod() {
        return instmod;
    }

    public void setInstmod(String instmod) {
        this.instmod = instmod;
    }

    public String getDispmod() {
        return dispmod;
    }

    public void setDispmod(String dispmod) {
        this.dispmod = dispmod;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getAnalysison() {
        return analysison;
    }

    public void setAnalysison(String analysison) {
        this.analysison = analysison;
    }

    public String getFitson() {
        return fitson;
    }

    public void setFitson(String fitson) {
        this.fitson = fitson;
    }

    public String getTelext() {
        return telext;
    }

    public void setTelext(String telext) {
        this.telext = telext;
    }

    public String getCcdext() {
        return ccdext;
    }

    public void setCcdext(String ccdext) {
        this.ccdext = ccdext;
    }

    public String getInstext() {
        return instext;
    }

    public void setInstext(String instext) {
        this.instext = instext;
    }

    public String getTelew() {
        return telew;
    }

    public void setTelew(String telew) {
        this.telew = telew;
    }

    public String getImageno() {
        return imageno;
    }

    public void setImageno(String imageno) {
        this.imageno = imageno;
    }

    public String getSplitNum() {
        return splitNum;
    }

    public void setSplitNum(String splitNum) {
        this.splitNum = splitNum;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getDomeFlat() {
        return domeFlat;
    }

    public void setDomeFlat(String domeFlat) {
        this.domeFlat = domeFlat;
    }

    public String getFrameno() {
        return frameno;
    }

    public void setFrameno(String frameno) {
        this.frameno = frameno;
    }

    public String getDashnum() {
        return dashnum;
    }

    public void setDashnum(String dashnum) {
        this.dashnum = dashnum;
    }
    
    public Long getDiskTotal() {
        return diskTotal;
    }

    public void setDiskTotal(Long diskTotal) {
        this.diskTotal = diskTotal;
    }

    public Long getDiskAvail() {
        return diskAvail;
    }

    public void setDiskAvail(Long diskAvail) {
        this.diskAvail = diskAvail;
    }
  
    public String getLoisTclcmd() {
        return loisTclcmd;
    }

    public void setLoisTclcmd(String loisTclcmd) {
        this.loisTclcmd = loisTclcmd;
    }

    public String getLoisTclresults() {
        return loisTclresults;
    }

    public void setLoisTclresults(String loisTclresults) {
        this.loisTclresults = loisTclresults;
    }

    public String getLouiBroker() {
        return louiBroker;
    }

    public void setLouiBroker(String louiBroker) {
        this.louiBroker = louiBroker;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public String getRelease() {
        return release;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMachine() {
        return machine;
    }

    public void setMachine(String machine) {
        this.machine = machine;
    }

    /**
     *   Image filename:   Filename and image number
     *   
     *   path:  "/data/",
     *   filename : "test",
     *   dashnum: "off",
     *   fitson: "on",
     *   imageno: 39,
     *   
     *   fullfilename==>  test.0039.fits
     *   fullfilename==>  test.0039
     *   
     * @return the file name with image number and optional FITS extension
     */
    public String getFullFileName() {
        // Appends, in order, the base name, a separator, the formatted image number and an
        // optional .fits. For example, filename "test", dashnum "1", imageno "39" and fitson "on"
        // give test, then an underscore, then the formatted 39, then .fits.
        StringBuffer fullName = new StringBuffer();
        // With no base name the placeholder "---" is returned at once, and the other fields are
        // not looked at.
        if (filename == null) {
            return "---";
        }
        fullName.append(filename);
        // Comparisons are exact and case sensitive, so "ON" or "true" still produce a dot.
        if (dashnum == null ||
            !dashnum.equals("on")  &&  !dashnum.equals("1") ) 
        {
            fullName.append(".");
        } else {
            fullName.append("_");
        } 
        // Number formatting is left to HelperUtilities, the same helper StorageConfig uses. A null
        // imageno is skipped entirely, so filename "test" with fitson off yields just "test.".
        if (imageno != null)
            fullName.append(HelperUtilities.formatStorageConfigImageNumber(imageno));
        // Only "on" or "1" add the extension; null, "0" or any other text leave the name without
        // it.
        if (fitson != null  &&  (fitson.equals("on") ||
                                 fitson.equals("1")) ) 
        {
            fullName.append(".fits");
        }
        return fullName.toString();
    }
    
    
    /**
     * Computed on every call from the two counters, in the same units they hold. With the main
     * method's values 100 and 33 it returns 67. If avail exceeds total the result is negative.
     */
    public Long getDiskUsed() {
        return new Long(diskTotal.longValue() - diskAvail.longValue());
    }
    
    /**
     * All three display getters go through formatDiskSpace, so they share one scale and the
     * two-decimal pattern.
     */
    public String getDiskTotalForDisplay() {
        return formatDiskSpace(diskTotal);
    }
    
    public String getDiskAvailForDisplay() {
        return formatDiskSpace(diskAvail);
    }
    
    public String getDiskUsedForDisplay() {
        return formatDiskSpace(getDiskUsed());
    }
    
    public String getFitsonText() {
        // Starts as "---" for an absent value. "0" is the only value shown as off; any other
        // string, such as "1" or "on", is shown as on.
        String txt = "---";
        if (fitson != null) {
            if ("0".equals(fitson))
                txt = "off";
            else
                txt = "on";
        }
        return txt;
    }
    
    public String getAnalysisonText() {
        // Same mapping as getFitsonText, applied to analysison.
        String txt = "---";
        if (analysison != null) {
            if ("0".equals(analysison))
                txt = "off";
            else
                txt = "on";
        }
        return txt;
    }

    /**
     * Converts diskSpace in KB to floating point GB and formats it for display.
     * @param diskSpace
     * @return String diskSpace
     */
    private String formatDiskSpace(long diskSpace) {
        // The divisor is the double literal 1000000., so the division is floating point. For
        // example, 1234567 becomes 1.234567 and is formatted as "1.23 GB", while 0 gives "0.00
        // GB". DecimalFormat built from a pattern uses the default locale's symbols, so the
        // decimal mark may be a comma.
        NumberFormat formatter = new DecimalFormat("0.00");
        return new StringBuilder(formatter.format(diskSpace/1000000.)).append(" GB").toString();
    }
    
    public static void main(String[] args) {
        // Format(2) indents nested elements by two spaces. DateTimeMatcher is handed to the
        // Persister as its matcher for value transforms.
        @SuppressWarnings("deprecation")
        Serializer serializer = new Persister(new DateTimeMatcher(), new Format(2));
        StringWriter xmlWriter = new StringWriter(); 
        InfoStructure info = new InfoStructure();
        
        // Only a few fields are set. The remaining strings stay null and, being optional, produce
        // no element in the output.
        info.setObservers("Jack & Jill");
        info.setObsaffil("Mars");
        info.setPath("/opt/lois/data/");
        info.setFilename("test.fits");
        info.setDiskTotal(100L);
        info.setDiskAvail(33L);
        
        try {
            // A write failure is only printed. Execution goes on and prints whatever reached the
            // writer, which may be nothing.
            serializer.write(info, xmlWriter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println (xmlWriter.toString());
    }
}
