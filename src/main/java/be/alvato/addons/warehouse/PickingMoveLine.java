/*
 * Holds one stock picking record and carries it between Android components as a Parcelable.
 * writeToParcel flattens the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so the two methods must always change
 * together. Only id, name, origin, partner_id and state have getters; the other fields travel in
 * the parcel and are visible only through toString.
 */
package be.alvato.addons.warehouse;

import android.os.Parcel;
import android.os.Parcelable;

import be.beldelix.commons.OObject;

public class PickingMoveLine implements Parcelable {
	private int id;
	private OObject backorder_id;
	private OObject picking_type_id;
	private String name;
	private OObject location_dest_id;
	private OObject partner_id;
	private String date;
	private String min_date;
	private String origin;
	private int priority;
	private OObject group_id;
	private String state; // to see picking's state


	private String picking_type_code;

	/**
	 * Android looks up this public static field by name to rebuild instances; createFromParcel
	 * delegates to the private constructor and newArray only allocates an empty array of the
	 * requested size.
	 */
	public static final Parcelable.Creator<PickingMoveLine> CREATOR = new Parcelable.Creator<PickingMoveLine>() {
		@Override
		public PickingMoveLine createFromParcel(Parcel v) {
			return new PickingMoveLine(v);
		}

		@Override
		public PickingMoveLine[] newArray(int size) {
			return new PickingMoveLine[size];
		}
	};

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getOrigin() {
		return this.origin;
	}

	public OObject getPartner_id() {
		return this.partner_id;
	}

	public String getState() {
		return this.state;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel stores no field names, so this write sequence (not the declaration order above)
		// is the format; adding or moving a write without the matching read in the constructor
		// shifts every later value.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeParcelable(location_dest_id, 0);
		dest.writeParcelable(partner_id, 0);
		dest.writeString(date);
		dest.writeString(min_date);
		dest.writeString(origin);
		dest.writeParcelable(group_id,0);
		dest.writeParcelable(backorder_id,0);
		dest.writeString(state);
		dest.writeInt(priority);
		dest.writeParcelable(picking_type_id, 0);
		dest.writeString(picking_type_code);
	}

	private PickingMoveLine(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		// Each OObject is read with OObject's own class loader so the parcel can instantiate it,
		// following writeToParcel step for step.
		this.location_dest_id = in
				.readParcelable(OObject.class.getClassLoader());
		this.partner_id = in.readParcelable(OObject.class.getClassLoader());
		this.date = in.readString();
		this.min_date = in.readString();
		this.origin = in.readString();
		this.group_id = in
				.readParcelable(OObject.class.getClassLoader());
		this.backorder_id = in
				.readParcelable(OObject.class.getClassLoader());
		this.state = in.readString();
		this.priority = in.readInt();
		this.picking_type_id = in
				.readParcelable(OObject.class.getClassLoader());
		this.picking_type_code = in.readString();
	}

	@Override
	public String toString() {
		return "PickingMoveLine{" +
				"backorder_id=" + backorder_id +
				", id=" + id +
				", name='" + name + '\'' +
				", location_dest_id=" + location_dest_id +
				", partner_id=" + partner_id +
				", date='" + date + '\'' +
				", min_date='" + min_date + '\'' +
				", origin='" + origin + '\'' +
				", group_id=" + group_id +
				", state='" + state + '\'' +
				", priority=" + priority +
				", picking_type_id=" + picking_type_id +
				", picking_type_code='" + picking_type_code + '\'' +
				'}';
	}
}
