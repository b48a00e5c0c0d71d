/*
 * Builds a Tree from flat data: either a list of IdObjects that name their parent by key, or a map
 * from each node to its parent. Both paths add parents before children, as Tree.add requires.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.IdObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TreeBuilder {
	private static final Logger logger = LogManager.getLogger(TreeBuilder.class);

	public TreeBuilder() {
	}
	
	public TreeBuilder(String cache, String map) {
	}
	
	/**
	 * Returns false for null or empty input. Makes repeated passes, each adding every node whose
	 * parent is already in, so list order doesn't matter. Fails on an unknown parent key, a second
	 * root, or a pass that adds nothing. Example: [C under B, B under A, A root] takes three
	 * passes.
	 */
	public <T extends IdObject> boolean build(Tree<T> tree, List<T> list) {
		if (tree == null || list == null || list.size() == 0) {
			return false;
		}
		Map<String, T> mp = new HashMap<String, T>(); 
		for (T nd: list) {
			mp.put(nd.toString(), nd);
		}

		logger.trace("Adding {} list nodes into tree.", list.size());
		for (T nd: list) {
			logger.trace("node id={}, parent={}", nd.toString(), nd.getParent());
		}
		Set<String> nds = new HashSet<String>();
		int n = 0;
		boolean raddr = false;
		while (n < list.size()) {
			int m = n;
			for (T nd: list) {
				if (nds.contains(nd.toString())) {
					continue;
				}
				String par = nd.getParent();
				T parent = null;
				if (par != null) {
					parent = mp.get(par);
					if (parent == null) {
						logger.error("Parent object {} doesn't exist.", par);
						return false;
					}
				} else if (raddr) {
					logger.error("Root object already added when addding node {}.", nd.toString());
					return false;
				}
				if ((par != null) && !nds.contains(par)) {
					continue;
				}
				tree.add(nd, parent);
				if (parent == null) {
					raddr = true;
				}
				nds.add(nd.toString());
				n++;
			}
			if (n == m) {
				logger.error("Unable to add remaining {} nodes into tree.", list.size() - n);
				return false;
			}
		}
		logger.trace("object tree constructed.");
		return true;
	}

	/**
	 * Unlike the list version, throws on null or empty input. Each key is added after its parent
	 * chain is added recursively; exists stops the recursion at nodes already placed, and a parent
	 * with no entry of its own is added with a null parent, as root.
	 */
	public <T> boolean build(Tree<T> tree, Map<T, T> nodemap) {
		if (tree == null || nodemap == null || nodemap.isEmpty()) {
			throw new IllegalArgumentException("Input map cannot be empty.");
		}
		for (T nd: nodemap.keySet()) {
			addNodeFromParentMap(tree, nodemap, nd);
		}
		return true;
	}
	
	private <T> void addNodeFromParentMap(Tree<T> tree, Map<T, T> nodemap, T nd) {
		if (tree.exists(nd)) {
			return;
		}
		logger.trace("Procesing node {}", nd);
		T pt = nodemap.get(nd);
		if (pt != null) {
			addNodeFromParentMap(tree, nodemap, pt);
		}
		tree.add(nd, pt);
		logger.trace("Added {}->{} to the tree.", nd, pt);
	}
	
}
