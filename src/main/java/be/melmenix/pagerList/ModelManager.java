/*
 * Describes one model query for a list: model name, requested fields, domain, sort field and
 * direction, and a title. Subclasses implement initFormData to turn one JSON record into a
 * ListViewOdooData row, and initListView. The fragment reads these getters to build its search
 * request and feeds each returned record to initFormData.
 */
package be.melmenix.pagerList;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelManager {

	protected JSONObject jFields;
	protected JSONObject jDom;
	protected View view;
	protected HashMap<String, EditText> editList;
	protected String model;
	protected String elementSort;
	protected String titleBar;
	protected String sortType;
	protected String typeElement;
	
	/**
	 * Field names requested from the server. addField appends here, and the fragment adds
	 * "user_id" after these when it queries.
	 */
	protected ArrayList<String> fields = new ArrayList<String>();

	/**
	 * Initialisation de la liste des elements pour le listview
	 * 
	 * @return
	 */
	public abstract ArrayList<String> initListView();

	/**
	 * On vient recuperer dans la classe mère les éléments de la classe fille
	 * 
	 * @param object
	 * 
	 * @return
	 * 
	 * @throws JSONException
	 */

	public abstract ListViewOdooData initFormData(JSONObject object)
			throws JSONException;
	
	public ArrayList<String> getFields() {
		return fields;
	}
	
	/**
	 * Replaces the list reference; later addField calls append to the given list.
	 */
	public void setFields(ArrayList<String> fields) {
		this.fields = fields;
	}
	
	/**
	 * Returns the new field's index: on an empty list, addField("name") returns 0 and the next
	 * call returns 1.
	 */
	public int addField(String element) {
		fields.add(element);
		return fields.size() - 1;
	}
	
	public String getTypeElement() {
		return typeElement;
	}
	
	public void setTypeElement(String typeElement) {
		this.typeElement = typeElement;
	}

	public JSONObject getjFields() {
		return jFields;
	}

	public void setjFields(JSONObject jFields) {
		this.jFields = jFields;
	}

	public JSONObject getjDom() {
		return jDom;
	}

	public void setjDom(JSONObject jDom) {
		this.jDom = jDom;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public HashMap<String, EditText> getEditList() {
		return editList;
	}

	public void setEditList(HashMap<String, EditText> editList) {
		this.editList = editList;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTitleBar() {
		return titleBar;
	}

	public void setTitleBar(String titleBar) {
		this.titleBar = titleBar;
	}

	public String getElementSort() {
		return elementSort;
	}

	public void setElementSort(String elementSort) {
		this.elementSort = elementSort;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	
}
