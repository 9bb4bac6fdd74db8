package edu.welrivex.loui.common.model;

import edu.welrivex.lig.common.model.BaseModel;
import edu.welrivex.lig.common.utils.ApplicationConstants;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Instances come only through Builder, which rejects a blank name or script body. Sorting follows
 * the order field, ascending.
 */
public class UserButton extends BaseModel implements Comparable<UserButton> {

    private String name;

    private String scriptBody;

    private List<String> paramNames;

    private List<String> paramDefaults;

    private String tooltip;

    private int order;

    /**
     * Takes the builder's values as they stand. The lists are kept by reference, so later changes
     * to the caller's lists show up here.
     */
    private UserButton(Builder builder) {

        this.name = builder.name;
        this.scriptBody = builder.scriptBody;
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

        public UserButton build() {
            validate();
            return new UserButton(this);
        }

        /**
         * Only name and scriptBody are checked. paramNames and paramDefaults are not checked, yet
         * getScript indexes both.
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
     * Renders a Tcl proc definition. With name foo, paramNames [a, b], paramDefaults ["", "1"] and
     * body puts hi, the result is proc foo { a {b 1} } {puts hi} followed by
     * ApplicationConstants.CR.
     */
    public String getScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("proc ");
        sb.append(name);
        sb.append(" {");
        // paramDefaults must hold at least as many entries as paramNames, since both are read at
        // index i. A null list or a shorter paramDefaults throws here.
        for (int i = 0; i < paramNames.size(); i++) {
            // A null or empty default leaves the parameter bare, which Tcl treats as required.
            // Otherwise the name and default are braced together.
            if (paramDefaults.get(i) == null
                    || paramDefaults.get(i).length() == 0) {
                sb.append(" ");
                sb.append(paramNames.get(i));
            } else {
                sb.append(" {");
                sb.append(paramNames.get(i));
                sb.append(" ");
                sb.append(paramDefaults.get(i));
                sb.append("}");
            }
        }
        sb.append(" } {");
        if (scriptBody != null)
            sb.append(scriptBody);
        else
            sb.append(ApplicationConstants.CR);
        sb.append("}");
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
        // Ascending by order. Equal orders compare as 0.
        return this.order - o.getOrder();
    }
}
