/*
 * Holds one list row: a record id, a user, an optional colour and four corner texts that default
 * to "". Setters skip the literal "false", and equality compares only idOERP.
 */
package be.melmenix.pagerList;

public class ListViewOdooData {

	private int idOERP;
	private String user;

	private String colorEtat;
	
	private String dataTopLeft = "";
	private String dataTopRight = "";
	private String dataBottomLeft = "";
	private String dataBottomRight = "";


	public String getUser() {
		return user;
	}

	public int getIdOERP() {
		return idOERP;
	}

	public String getColorEtat() {
		return colorEtat;
	}

	public String getDataTopLeft() {
		return dataTopLeft;
	}

	public String getDataTopRight() {
		return dataTopRight;
	}

	public String getDataBottomLeft() {
		return dataBottomLeft;
	}

	public String getDataBottomRight() {
		return dataBottomRight;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setColorEtat(String colorEtat) {
		this.colorEtat = colorEtat;
	}

	/**
	 * A value of "false" is ignored and the current text kept ("" initially), so the adapter
	 * treats it as empty. The same holds for the other three corner setters.
	 */
	public void setDataTopLeft(String data) {
		if (!data.equals("false")) {
			this.dataTopLeft = data;
		}
	}

	public void setDataTopRight(String data) {
		if (!data.equals("false")) {
			this.dataTopRight = data;
		}
	}

	public void setDataBottomLeft(String data) {
		if (!data.equals("false")) {
			this.dataBottomLeft = data;
		}
	}

	public void setDataBottomRight(String data) {
		if (!data.equals("false")) {
			this.dataBottomRight = data;
		}
	}

	public void setIdOERP(int idOERP) {
		this.idOERP = idOERP;
	}

	/**
	 * Two rows with the same idOERP are equal whatever their texts. hashCode returns that id, so
	 * the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ListViewOdooData that = (ListViewOdooData) o;

		return idOERP == that.idOERP;

	}

	@Override
	public int hashCode() {
		return idOERP;
	}

}
