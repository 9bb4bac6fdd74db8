/*
 * Defines a named script button with parameters, a tooltip and a sort position. Instances are only
 * created through the nested Builder, whose build method rejects a blank name or script body
 * before calling the private constructor. getScript renders the parts as a proc declaration: the
 * name, then a brace group of parameters, each either bare or paired with its default, then the
 * body in braces. compareTo ranks buttons by their order value for sorting.
 */
package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.ApplicationConstants;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class UserButton extends BaseModel implements Comparable<UserButton> {

    private String name;

    private String scriptBody;

    private List<String> paramNames;

    private List<String> paramDefaults;

    private String tooltip;

    /**
     * Sort key read by compareTo; it stays 0 when withOrder is never called on the Builder.
     */
    private int order;

    private UserButton(Builder builder) {

        this.name = builder.name;
        this.scriptBody = builder.scriptBody;
        // Both lists are stored as the same references the Builder was given, so later changes to
        // the caller's lists show in the getters and in getScript.
        this.paramNames = builder.paramNames;
        this.paramDefaults = builder.paramDefaults;
        this.tooltip = builder.tooltip;
        this.order = builder.order;
    }

    public static class Builder {

        private String name;

        private String scriptBody;

        private List<String> paramNames;

        private List<String> paramDefaults;

        private String tooltip;

        private int order;

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withScriptBody(String scriptBody) {
            this.scriptBody = scriptBody;
            return this;
        }

        public Builder withParamNames(List<String> paramNames) {
            this.paramNames = paramNames;
            return this;
        }

        public Builder withParamDefaults(List<String> paramDefaults) {
            this.paramDefaults = paramDefaults;
            return this;
        }

        public Builder withTooltip(String tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Builder withOrder(int order) {
            this.order = order;
            return this;
        }

        /**
         * Throws IllegalArgumentException from validate when name or scriptBody is null, empty or
         * whitespace only, so no UserButton exists without both.
         */
        public UserButton build() {
            validate();
            return new UserButton(this);
        }

        /**
         * Only name and scriptBody are checked. paramNames and paramDefaults may be missing or of
         * unequal length; getScript renders what they hold.
         */
        private void validate() {
            Validate.isTrue(!StringUtils.isBlank(name),
                    "name may not be blank");
            Validate.isTrue(!StringUtils.isBlank(scriptBody),
                    "scriptBody may not be blank");
        }

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the scriptBody
     */
    public String getScriptBody() {
        return scriptBody;
    }

    /**
     * @return the paramNames
     */
    public List<String> getParamNames() {
        return paramNames;
    }

    /**
     * @return the paramDefaults
     */
    public List<String> getParamDefaults() {
        return paramDefaults;
    }

    /**
     * @return the tooltip
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * Example: name "go", paramNames ["a","b"], paramDefaults ["","5"], body "x" yields "proc go {
     * a {b 5} } {x}" followed by CR.
     */
    public String getScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("proc ");
        sb.append(name);
        sb.append(" {");
        // A null paramNames renders no parameters. A missing paramDefaults entry, or a null list,
        // counts as no default.
        for (int i = 0; paramNames != null && i < paramNames.size(); i++) {
            String paramDefault = (paramDefaults != null && i < paramDefaults.size())
                    ? paramDefaults.get(i) : null;
            // An empty default is treated like a missing one, so the parameter is written bare
            // instead of as a {name default} pair.
            if (paramDefault == null
                    || paramDefault.length() == 0) {
                sb.append(" ");
                sb.append(paramNames.get(i));
            } else {
                sb.append(" {");
                sb.append(paramNames.get(i));
                sb.append(" ");
                sb.append(paramDefault);
                sb.append("}");
            }
        }
        sb.append(" } {");
        if (scriptBody != null)
            sb.append(scriptBody);
        else
            sb.append(ApplicationConstants.CR);
        sb.append("}");
        // A CR always ends the rendered proc, so several scripts can be joined one after another.
        sb.append(ApplicationConstants.CR);
        return sb.toString();
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(UserButton o) {
        // Ascending by order: orders 1 and 3 give -2, so the first sorts earlier, and equal orders
        // give 0.
        return this.order - o.getOrder();
    }
}
