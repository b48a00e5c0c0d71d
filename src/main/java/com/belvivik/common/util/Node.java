/*
 * Represents a tree node whose links are string ids rather than object references: it holds its
 * data, a list of child ids and a parent id kept in the inherited fields. Setting data also sets
 * the id to the data's string form, and getId assigns a random id when none is set. Linking
 * methods that take Node arguments update both sides of the link, while the String variants only
 * change this node's child list. Equality and hashing use only the id.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.IdObject;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;

@JsonPropertyOrder({"id","parent", "children", "data"})
public class Node<T> extends IdObject  {

	protected T data = null;
    protected List<String> children = new LinkedList<String>();

    public Node() {}

    public Node(T data) { 
    	setData(data); 
    
    }

    @Override
    public String toString() {
    	return JsonUtil.toJsonString(this);
    }
    
    @Override
    public boolean equals(Object object) {
    	if (object == null || !(object instanceof Node<?>))
    		return false;
    	
    	// This node's id field is read directly, so a null id never matches, but the other node is
    	// read through getId, which assigns it a random id if it has none.
    	if (id == null || !id.equals(((Node<?>)object).getId()))    		
    		return false;
    	else
    		return true;
    }
    
    @Override
    public int hashCode() {
    	if (id != null) {
    		return id.hashCode();
    	} else {
    		return super.hashCode();
    	}
    }

    @Override
	public String getId() {
    	if (StringUtil.isNullOrEmpty(id)) {
    		SecureRandom rand = new SecureRandom();
    		// Long.toString of a random long may start with a minus sign; the id stays fixed once
    		// it is set.
    		id = Long.toString(rand.nextLong());
    	}
    	
    	return id;
	}

	@Override
	public void setId(String id) {
		if (!StringUtil.isNullOrEmpty(id))
			this.id = id;
	}

	public void setData(T data) {
        this.data = data;
        // The id is replaced by data.toString() on every call, so null data throws
        // NullPointerException.
        this.id = data.toString();
    }

    public T getData() {
        return data;
    }

    public List<String> getChildren() {
        return children;
    }
    
    public void setChildren(List<String> children) {
    	// A null argument empties the current list rather than storing null, so children is never
    	// null.
    	if (children != null)
    		this.children = children;
    	else
    		this.children.clear();   	
    }
    
    // JsonIgnore keeps Jackson from treating these Node-based helpers as JSON properties; only the
    // id list is serialized.
    @JsonIgnore
    public void setChildrenNodes(List<Node<T>> children) {
    	this.children.clear();
    	
    	if (children == null || children.isEmpty())
    		return;
    	
        for (Node<T> t : children) {
        	this.children.add(t.getId());
        	
            // getId() here may first generate this node's own id, which is then written into each
            // child.
            t.setParent(getId());
        }
    }
    
    @JsonIgnore
    public void addChild(String child) {
    	if (StringUtil.isNullOrEmpty(child))
    		return;
    	
        children.add(child);
    }

    @JsonIgnore
    public void addChild(Node<T> child) {
    	if (child == null)
    		return;
    	
        children.add(child.getId());
        child.setParent(getId());
    }
    
    @JsonIgnore
    public boolean removeChild(String child) {
    	if (StringUtil.isNullOrEmpty(child))
    		return false;
    	
    	// Duplicate ids can be added, and indexOf finds only the first one, so one call removes
    	// one occurrence.
    	int index = children.indexOf(child);
    	if (index == -1)
    		return false;
    	else {
    		children.remove(index);
    		return true;
    	}
    }

    @JsonIgnore
    public boolean removeChild(Node<T> child) {
    	if (child == null)
    		return false;
    	
        int index = children.indexOf(child.getId());
        
        if (index == -1) {
        	return false;
        } else {
        	children.remove(index);
        	// The empty string is turned into null by setParent, which detaches the child.
        	child.setParent("");
        	return true;
        }
    }
    
    @JsonIgnore
    public void removeAllChildren() {
    	children.clear();
    }
    
    @JsonIgnore
    public boolean replaceChild(String oldChild, String newChild) {
    	if (StringUtil.isNullOrEmpty(oldChild) || StringUtil.isNullOrEmpty(newChild))
    		return false;
    	
    	int index = children.indexOf(oldChild);
    	
    	if (index == -1) {
    		return false;
    	} else {
    		children.set(index, newChild);
    		return true;
    	}
    }
    
    @Override
    public String getParent() {
    	return parent;
    }
    
    @Override
    public void setParent(String parent) {
    	// Empty and null both become null, so an unset parent is always stored as null.
    	if (StringUtil.isNullOrEmpty(parent))
    		this.parent = null;
    	else
    		this.parent = parent;
    }
    
    @JsonIgnore
    public void setParentNode(Node<T> parent) {
    	if (parent == null)
    		return;
    	
    	this.parent = parent.getId();
    	// Unlike addChild(Node), this adds this node's id to the parent's list without checking
    	// whether it is already there.
    	parent.addChild(this.getId());
    }
}
