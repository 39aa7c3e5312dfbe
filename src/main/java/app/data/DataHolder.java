/*
 * Plain mutable holder for three string properties, name, value and type, each with its own getter
 * and setter; all start as null.
 */
package app.data;

public class DataHolder {

    private String name;
    private String value;
    private String type;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
