package edu.welrivex.lig.common.model;

import edu.welrivex.lig.common.utils.DateTimeMatcher;

import java.io.StringWriter;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Superclass of the Simple XML model classes. It declares no fields, so only the subclass's own
 * annotated fields are written.
 */
public abstract class BaseModel {

	protected BaseModel() {
	}

	/**
	 * Serialises this object with Simple XML, following the subclass's annotations (indent 2, no
	 * prolog; Joda DateTime values as ISO-8601).
	 * 
	 * @return the XML text
	 * @throws Exception if Simple XML cannot write the object
	 */
	public String toXml() throws Exception {
		StringWriter writer = new StringWriter();
		new Persister(new DateTimeMatcher(), new Format(2)).write(this, writer);
		return writer.toString();
	}
}
