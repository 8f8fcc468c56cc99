/*
 * Holds a named record with a description, a summary and a one-character state code. isActive and
 * isAvailable read the code, while getField and containsText expose the three strings by index or
 * by substring search.
 */
package app.ui;

class MenuRecord {
    String name;
    String description;
    String summary;
    boolean enabled = false;
    boolean dirty = false;
    int count = 0;
    /**
     * Stays 0 until set; setSkipped writes 'S', which counts as available but not active.
     */
    char state = 0;

    public MenuRecord() {
    }

    public MenuRecord(String name, String description, String summary) {
        this.name = name;
        this.summary = summary;
        this.description = description;
    }

    void setSkipped() {
        this.state = 'S';
    }

    boolean isActive() {
        return this.state == '1' || this.state == '5';
    }

    boolean isAvailable() {
        return this.state != 'N';
    }

    String getField(int index) {
        switch (index) {
            case 0:
                return this.name;
            case 1:
                return this.summary;
            case 2:
                return this.description;
            default:
                return "";
        }
    }

    /**
     * Case-sensitive substring search over all three strings; after the no-argument constructor
     * they are null, and indexOf then throws NullPointerException.
     */
    boolean containsText(String text) {
        return this.summary.indexOf(text) >= 0 || this.name.indexOf(text) >= 0 || this.description.indexOf(text) >= 0;
    }
}
