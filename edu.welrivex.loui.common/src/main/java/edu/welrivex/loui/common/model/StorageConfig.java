/*
 * Holds image storage settings: observers, affiliation, path, base file name, image number, and
 * the FITS and dash flags, with defaults for a new configuration. From these it builds a
 * store_config command and the full image path. The XML-mapped fields go through Simple under an
 * info_struct root. img_split has no @Element, so it is left out of the XML, yet it is still in
 * the command, since commandString reflects over every declared field. getFullFileName follows the
 * same naming rule as InfoStructure, but adds the path and fills gaps with "---".
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.ApplicationConstants;
import edu.welrivex.lig.common.utils.HelperUtilities;

import java.lang.reflect.Field;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Storage configuration, including a place holder for the image split
 * configuration setting, which defaults to "off".
 * 
 */

@Root(name = "info_struct")
public class StorageConfig extends BaseModel {
    
    /**
     * Observers - Name of observers
     */
    @Element(required = false, name = "observers")
    private String observers;
    
    /**
     * Observer_affiliation - The affiliation of the observers
     */
    @Element(required = false, name = "obsaffil")
    private String affil;
    
    /**
     * Path - path to store the image
     */
    @Element(required = false)
    private String path;
    
    /**
     * Filename - The base file name of the image
     */
    @Element(required = false)
    private String filename;
    
    /**
     * Imageno - The image number of the image
     */
    @Element(required = false)
    private String imageno;
    
    /**
     * Fitsext
     */
    @Element(required = false, name = "fitson")
    private String fitsext;
    
    /**
     * Dashnum
     */
    @Element(required = false)
    private String dashnum;

    /**
     * Split images
     */
    private String img_split;
    
    public StorageConfig() {
        super();
        
        // The default file name comes from HelperUtilities. The remaining defaults are image 1,
        // FITS on, dash off, split off, and empty strings for observers, affiliation and path,
        // which commandString then skips.
        this.filename = HelperUtilities.getStoreConfigUTLabel(true);
        this.imageno = "1";
        this.fitsext = "on";
        this.dashnum = "off";
        this.observers = "";
        this.affil = "";
        this.img_split = "off";
        this.path = "";
    }
    
    public StorageConfig(String filename) {
        // Chains to the no-argument constructor so every default is set before the file name is
        // replaced.
        this();
        this.filename = filename;
    }
    
    /**
     * The 'default' StorageConfig has no params.
     */
    public StorageConfig(String observer, String observerAffiliation, String filename,
                         String fitsext, String imageno, String img_split, String path,
                         String dashnum)
    {
        // Does not chain to this(), so no defaults apply; null arguments stay null and are skipped
        // by commandString.
        super();
        this.observers = observer;
        this.affil = observerAffiliation;
        this.filename = filename;
        this.fitsext = fitsext;
        this.imageno = imageno;
        this.img_split = img_split;
        this.path = path;
        this.dashnum = dashnum;
    }
    
    /**
     * Copy constructor for StorageConfig
     * @param sConfig
     */
    public StorageConfig(StorageConfig sConfig) {
        // Passes all eight values through the getters into the full constructor. Strings are
        // immutable, so the copy shares no changeable state with the source.
        this(sConfig.getObservers(), sConfig.getAffil(), sConfig.getFilename(), sConfig.getFitsext(),
             sConfig.getImageno(), sConfig.getImg_split(), sConfig.getPath(), sConfig.getDashnum());
    }

    public String getObservers() {
        return observers;
    }

    public void setObservers(String observer) {
        this.observers = observer;
    }

    public String getAffil() {
        return affil;
    }

    public void setAffil(String observerAffiliation) {
        this.affil = observerAffiliation;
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

    public String getImageno() {
        return imageno;
    }

    public void setImageno(String imageno) {
        this.imageno = imageno;
    }

    public String getFitsext() {
        return fitsext;
    }

    public void setFitsext(String fitsext) {
        this.fitsext = fitsext;
    }

    public String getDashnum() {
        return dashnum;
    }

    public void setDashnum(String dashnum) {
        this.dashnum = dashnum;
    }

    public String getImg_split() {
        return img_split;
    }

    public void setImg_split(String img_split) {
        this.img_split = img_split;
    }

    /**
     * Builds the store_config command.
     * If shortSyntax is true, only observers and affil are included and
     * " -fix" is appended. If false, every non-empty field is included.
     *  
     * @return String
     */
    public String commandString( boolean shortSyntax ) {
        StringBuilder result = new StringBuilder();
        
        String fieldName;
        Object fieldValue;
        // Every declared field takes part, so adding any field changes the command. Each value is
        // cast to String, so a non-String field would throw ClassCastException, which the
        // IllegalAccessException handler does not catch.
        Field[] fields = this.getClass().getDeclaredFields();
        result.append("store_config");
        
        for (Field field : fields) {
            try {
                // Keys are Java field names, so the FITS flag appears as fitsext rather than
                // fitson, and the split setting as img_split.
                fieldName = field.getName();
                fieldValue = field.get( this );
                if ( shortSyntax ) {
                    
                    // The short form matches these two fields by name, so renaming either one
                    // drops it from the short command.
                    if ( fieldName.equals( "observers" ) || fieldName.equals( "affil" ) ) {
                      // Blank or whitespace-only values are skipped in both forms, but the values
                      // that are kept are appended untrimmed.
                      if ( fieldValue != null && ((String)fieldValue).trim().length() > 0  ) {
                          result.append(" {");
                          result.append(fieldName);
                          result.append("=");
                          result.append(fieldValue);
                          result.append("}");
                      }
                    }
                } else {
                    // With the defaults and observers "Ann", the full form gives store_config
                    // {observers=Ann} {filename=...} {imageno=1} {fitsext=on} {dashnum=off}
                    // {img_split=off}, in whatever order getDeclaredFields returns.
                    if ( fieldValue != null && ((String)fieldValue).trim().length() > 0  ) {
                        result.append(" {");
                        result.append(fieldName);
                        result.append("=");
                        result.append(fieldValue);
                        result.append("}");
                    }
                    
                }
                
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        // The flag is added even when both names are blank, which yields just store_config -fix.
        if ( shortSyntax ) {
            result.append(" -fix");
        }
        return result.toString();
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
     *   fullfilename==>  '/data/test.0039.fits'
     *   
     * @return the full path and file name of the image
     */
    public String getFullFileName() {
        StringBuilder fullName = new StringBuilder();
        // The separator constant is always appended after the path. An empty path gives a name
        // that starts with the separator, and a null path gives "---" followed by it.
        if (path  !=  null){
            fullName.append(path).append(ApplicationConstants.FILE_SEPARATOR);
        }else{
            fullName.append("---").append(ApplicationConstants.FILE_SEPARATOR);
        }
        if (filename == null) {
            fullName.append("---");
        }else{
        fullName.append(filename);}
        // Same rule as InfoStructure: a dot, unless dashnum is exactly "on" or "1", in which case
        // an underscore.
        if (dashnum == null ||
            (!dashnum.equals("on")  &&  !dashnum.equals("1") )) 
        {
            fullName.append(".");
        } else {
            fullName.append("_");
        }
      // Unlike InfoStructure, a missing image number is shown as "---" instead of being left out.
      if (imageno != null)
          fullName.append(HelperUtilities.formatStorageConfigImageNumber(imageno));
      else{
          fullName.append("---");
      }
        // For example, path "/data", filename "test", dashnum "on", imageno "39" and fitsext "1"
        // give /data, the separator, test_, the formatted 39 and .fits.
        if (fitsext != null  &&  (fitsext.equals("on") ||
                                 fitsext.equals("1")) ) 
       {
            fullName.append(".fits");
        }
        
        return fullName.toString();        
    }

}
