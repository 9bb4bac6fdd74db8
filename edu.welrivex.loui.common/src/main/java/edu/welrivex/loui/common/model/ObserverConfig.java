/*
 * Holds the observer names and their affiliation as optional XML elements, and turns them into a
 * store_config command string by reflecting over its own declared fields.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;

import java.lang.reflect.Field;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "info_struct")
public class ObserverConfig extends BaseModel {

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
    
    public ObserverConfig() {
        super();
    }

    public ObserverConfig(String observer, String observerAffiliation) {
        super();
        this.observers = observer;
        this.affil = observerAffiliation;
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

    public String commandString() {
        StringBuilder result = new StringBuilder();
        
        String fieldName;
        Object fieldValue;
        // getDeclaredFields returns only fields declared on the runtime class, not inherited ones,
        // in no specified order, so the order of the braced entries can vary.
        Field[] fields = this.getClass().getDeclaredFields();
        result.append("store_config");
        
        for (Field field : fields) {
            try {
                // The key is the Java field name, not the XML element name, so the affiliation
                // appears as affil rather than obsaffil.
                fieldName = field.getName();
                fieldValue = field.get(this);
                // Null fields are skipped, but an empty string still gives an entry. For example,
                // observers "Ann" and affil "" give store_config {observers=Ann} {affil=}.
                if (fieldValue != null) {
                    result.append(" {");
                    result.append(fieldName);
                    result.append("=");
                    // Values are appended verbatim, so spaces or braces inside them are not
                    // escaped.
                    result.append(fieldValue);
                    result.append("}");
                }
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
        return result.toString();
    }

}
