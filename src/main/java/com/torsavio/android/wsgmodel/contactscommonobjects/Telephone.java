package com.torsavio.android.wsgmodel.contactscommonobjects;

public class Telephone {
    private String label;
    private String number;
	private int type;

	public final void setType(int type) {
		this.type = type;
	}

    /**
     * Retrieves the Contact's phone.
     */
    public final String getNumber() {
        return number;
    }

    /**
     * Sets the Contact's phone.
     */
    public final void setNumber(String number) {
        this.number = number;
    }

    /**
     * Retrieves the Contact phone label.
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Sets the Contact phone label.
     */
    public final void setLabel(String label) {
        this.label = label;
    }

}
