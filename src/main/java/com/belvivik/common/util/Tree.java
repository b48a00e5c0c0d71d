/*
 * Keeps a generic tree whose nodes are indexed in nodemap by the toString() of their data, so that
 * string is each node's identity. Parents and children link to each other by those id strings, and
 * lookups, existence checks and removals all go through the map. Nodes are added top-down with
 * add, which needs the parent to be present already. Traversal walks from a start node through
 * child ids and hands each item to a TreeProcessor; the inner processors use this to print,
 * collect or copy a subtree into a new Tree. Most public methods synchronize on the tree instance.
 */
package com.belvivik.common.util;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Tree<T> {
	private static final Logger logger = LogManager.getLogger(Tree.class);
	
	/**
	 * The single root; null until a node is added with a null parent, and reset to null when the
	 * root's subtree is removed.
	 */
	protected Node<T> root = null;
	/**
	 * Holds every node, root included, keyed by the toString() of its data; size() is its entry
	 * count.
	 */
	protected Map<String, Node<T>> nodemap = null;
	/**
	 * Optional map from tree name to root; add and removeSubTree update it only when it is
	 * non-null.
	 */
	protected Map<String, Node<T>> rootmap = null;
	
	protected String name = "tree";

	public enum TraversalType {
		PREORDER,
		INORDER,
		POSTORDER,
		LEVELORDER
	}
	
	public Tree() {
		createNodeMap(name, null);
	}

	public Tree(String name, TypeReference<Node<T>> ref) {
		createNodeMap(name, ref);
	}
	
	/**
	 * Keeps the default name "tree" when the given name is null or empty, then starts an empty
	 * node index.
	 */
	protected void createNodeMap(String name, TypeReference<Node<T>> ref) {
		if (!StringUtil.isNullOrEmpty(name)) {
			this.name = name;
		}
		logger.debug("Creating tree name={}", this.name);
		this.nodemap = new HashMap<String, Node<T>>();
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Looks each id up in the index and skips ids with no node; a null collection yields an empty
	 * list, not null.
	 */
	public synchronized List<T> getNodes(Collection<String> coll) {
		List<T> list = new LinkedList<T>();
		if (coll == null) {
			return list;
		}
		for (String id: coll) {
			Node<T> n = nodemap.get(id);
			if (n != null) {
				list.add(n.getData());
			}
		}
		return list;
	}
	
	/**
	 * Returns true without change when a node with the same key already exists. Returns false when
	 * a second root is offered or the node names itself as parent, and throws when the parent is
	 * missing. Example: after add(A, null), add(B, A) links B under A and stores it under "B"; a
	 * later add(C, null) returns false because A is already root.
	 */
	public synchronized boolean add(T node, T parent) {
		if (node == null) {
			throw new IllegalArgumentException("Cannot add a null node.");
		}
		if (exists(node)) {
			logger.warn("Node {} already in the tree.", node);
			return true;
		}
		Node<T> nd0 = new Node<T>(node);
		if (parent == null) {
			if (root != null) {
				logger.warn("Already has root node {} when adding node {} as root.", root, node);
				return false;
			}
			root = nd0; 
			if (rootmap != null) {
				rootmap.put(name, root);
			}
		} else {
			// Self-parenting is detected by equal keys, not by object identity.
			if (node.toString().equals(parent.toString())) {
				logger.warn("Cannot add node {} whose parent is the node itself", node);
				return false;
			}
			if (!exists(parent)) {
				throw new IllegalArgumentException("Cannot add a non-root node whose parent is not already in the tree.");
			}
			Node<T> nd1 = nodemap.get(parent.toString());
			if (nd1 == null) {
				logger.error("Unable to retrieve tree node {}", parent.toString());
				return false;
			}
			nd1.addChild(nd0);
			// The child records its parent by id, and that id is what getParent, getAncestors and
			// isAncestor follow upward.
			nd0.setParent(nd1.getId());
			nodemap.put(nd1.getId(), nd1);
		}
		nodemap.put(node.toString(), nd0);
		return true;
	}
	
	/**
	 * Copies in preorder so each parent is in the new tree before its children; the start node
	 * arrives with a null parent and becomes the copy's root. Returns null for a null or absent
	 * node.
	 */
	public synchronized Tree<T> getSubTree(T n) {
		if ((n != null) && exists(n)) {
			CopyProcessor pr = new CopyProcessor();
			traverse(n, pr, TraversalType.PREORDER);
			return pr.getTree();
		}
		return null;
	}
	
	/**
	 * Gives the node and all its descendants in preorder, or null when the node is absent.
	 */
	public synchronized List<T> getSubTreeNodes(T n) {
		if (!exists(n)) {
			return null;
		}
		CollectionProcessor pr = new CollectionProcessor();
		traverse(n, pr, TraversalType.PREORDER);
		return pr.getCollection();
	}
	
	public synchronized List<String> getSubTreeIds(T n) {
		if (!exists(n)) {
			return null;
		}
		IdCollectionProcessor pr = new IdCollectionProcessor();
		traverse(n, pr, TraversalType.PREORDER);
		return pr.getCollection();
	}
	
	/**
	 * Removing the root empties the whole tree. Otherwise the subtree is collected before anything
	 * is unlinked, because the traversal needs the child entries still in the map. Then the node
	 * is detached from its parent and each collected key is removed.
	 */
	public synchronized boolean removeSubTree(T node) {
		if (!exists(node)) {
			System.out.println("Node doesn't exist.");
			return false;
		}
		if (isRoot(node)) {
			nodemap.clear();
			root = null;
			if (rootmap != null) {
				rootmap.remove(name);
			}
			return true;
		}
		Collection<T> coll = getSubTreeNodes(node);
		if (coll == null) {
			logger.warn("Couldn't get node collection.");
			return false;
		}
		Node<T> nd = nodemap.get(node.toString());
		if (nd == null) {
			logger.warn("Couldn't get the node.");
			return false;
		}
		String pid = nd.getParent();
		if (pid == null) {
			logger.warn("Couldn't get the parent node id.");
			return false;
		}
		Node<T> np = nodemap.get(pid);
		if (np == null) {
			logger.warn("Couldn't get the parent node.");
			return false;
		}
		if (!np.removeChild(nd)) {
			logger.warn("Couldn't detach node from parent.");
			return false;
		}
		nodemap.put(pid, np);
		for (T n: coll) {
			nodemap.remove(n.toString());
		}
		return true;
	}
	
	public synchronized T getRoot() {
		if (root == null) {
			return null;
		}
		return root.getData();
	}
	
	public synchronized boolean exists(T node) {
		if ((node == null) || node.toString() == null) {
			return false;
		}
		return nodemap.containsKey(node.toString());
	}
	
	public synchronized T find(T node) {
		if (node == null) {
			return null;
		}
		return findKey(node.toString());
	}
	
	public synchronized T findKey(String id) {
		if (StringUtil.isNullOrEmpty(id)) {
			return null;
		}
		
		Node<T> n = nodemap.get(id);
		if (n == null) {
			return null;
		}
		return n.getData();
	}
	
	/**
	 * Only nodes with equal keys can be swapped, since the map key and the child links are those
	 * key strings. The new object replaces the stored data in place, keeping the node's position
	 * and children.
	 */
	public synchronized boolean replace(T fromNode, T toNode) {
		if ((fromNode == null) || (toNode == null)) {
			logger.warn("Nodes cannot be null");
			return false;
		}
		String fkey = fromNode.toString();
		String tkey = toNode.toString();
		if (StringUtil.isNullOrEmpty(fkey) || StringUtil.isNullOrEmpty(tkey)) {
			logger.warn("Node keys cannot be empty");
			return false;
		}
		if (!fkey.equals(tkey)) {
			logger.warn("Cannot replace nodes with different keys.");
			return false;
		}
		if (!lock()) {
			logger.warn("Could not obtain lock.");
			return false;
		}
		try {
			Node<T> n = nodemap.get(fkey);
			if (n == null) {
				logger.warn("Node {} does not exist.", fkey);
				return false;
			}
			n.setData(toNode);
			nodemap.put(fkey, n);
			return true;
		} finally {
			if (!unlock()) {
				logger.warn("Failed to unlock.");
			}
		}
	}
	
	/**
	 * Reparents node under parent. Refuses when either is absent, or when the walk up from parent
	 * reaches node, which would form a cycle. If node is already a child of parent nothing moves,
	 * and include then decides whether the passed object replaces the stored data.
	 */
	public synchronized boolean move(T node, T parent, boolean include) {
		if ((node == null) || (parent == null)) {
			logger.warn("Node/parent cannot be null");
			return false;
		}
		String nkey = node.toString();
		String pkey = parent.toString();
		if (StringUtil.isNullOrEmpty(nkey) || StringUtil.isNullOrEmpty(pkey)) {
			logger.warn("Node/parent key cannot be empty");
			return false;
		}
		if (nkey.equals(pkey)) {
			logger.warn("Cannot move a node to be a child of itself.");
			return false;
		}
		if (!lock()) {
			logger.warn("Could not obtain lock.");
			return false;
		}
		try {
			Node<T> n = nodemap.get(nkey);
			Node<T> p = nodemap.get(pkey);
			if (n == null || p == null) {
				logger.warn("Node {} or parent {} does not exist.", nkey, pkey);
				return false;
			}
			if (isAncestor(parent, node)) {
				logger.warn("Node cannot be an ancestor of its parent.");
				return false;
			}
			if (n.getParent().equals(p.getId())) {
				logger.info("Node is already a child of parent.");
				if (!include) {
					return true;
				}
			} else {
				String pid = n.getParent();
				// The old parent may be missing from the map; in that case the node is only
				// relinked.
				Node<T> op = nodemap.get(pid);
				if (op != null) {
					op.removeChild(n);
					nodemap.put(pid, op);
				}
				n.setParentNode(p);
			}
			if (include) {
				n.setData(node);
			}
			nodemap.put(nkey, n);
			nodemap.put(pkey, p);
			return true;
		} finally {
			if (!unlock()) {
				logger.warn("Failed to unlock.");
			}
		}
	}
	
	public synchronized int size() {
		return nodemap.size();
	}
	
	/**
	 * Compares the data with equals, unlike the other lookups, which compare keys.
	 */
	public synchronized boolean isRoot(T node) {
		if ((node != null) && (root != null) && node.equals(root.getData())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Throws when the node, or the node its parent id points to, has no entry in the map.
	 */
	public synchronized T getParent(T node) {
		Node<T> n = nodemap.get(node.toString());
		if (n == null) {
			throw new IllegalArgumentException("node not in the tree.");
		}
		String pid = n.getParent();
		Node<T> pn = nodemap.get(pid);
		if (pn == null) {
			throw new IllegalArgumentException("node not in the tree.");
		}
		return pn.getData();
	}
	
	public synchronized List<T> getChildren(T node) {
		return getNodes(getChildIds(node));
	}
	
	/**
	 * Returns the child id list the node holds, or null for a null or unknown node.
	 */
	public synchronized List<String> getChildIds(T node) {
		if (node == null) {
			return null;
		}
		Node<T> n = nodemap.get(node.toString());
		if (n == null) {
			return null;
		}
		return n.getChildren();
	}
	
	public synchronized List<T> getAncestors(T node) {
		if (node == null) {
			return null;
		}
		Node<T> n = nodemap.get(node.toString());
		if (n == null) {
			return null;
		}
		List<T> list = new LinkedList<T>();
		addAncestor(list, n);
		return list;
	}
	
	/**
	 * Recurses to the parent before appending, so the list runs from the topmost ancestor down to
	 * the node itself. The walk stops when a parent id is null or has no entry in the map.
	 */
	protected void addAncestor(List<T> list, Node<T> node) {
		if (node == null || list == null) {
			return;
		}
		String pid = node.getParent();
		if (pid != null) {
			Node<T> pn = nodemap.get(pid);
			addAncestor(list, pn);
		}
		list.add(node.getData());
	}
	
	/**
	 * Walks upward from the first argument's node through parent ids and returns true if it meets
	 * the second argument's node, the start itself included. move calls it as isAncestor(parent,
	 * node) to detect that the target parent lies under the node being moved.
	 */
	public synchronized boolean isAncestor(T node, T descendant) {
		if ((node == null) || (descendant == null)) {
			return false;
		}
		Node<T> n1 = nodemap.get(node.toString());
		Node<T> n2 = nodemap.get(descendant.toString());
		if (n1 == null || n2 == null) {
			return false;
		}
		do {
			if (n1.equals(n2)) {
				return true;
			}
			n1 = nodemap.get(n1.getParent());
		} while (n1 != null);
		
		return false;
	}
	
	/**
	 * Compares the two root-to-node paths element by element and returns the last element they
	 * share. Example with A over B and D, and B over C: paths [A,B,C] and [A,D] diverge at B/D,
	 * giving A; paths [A,B] and [A,B,C] run out on the first one, giving B.
	 */
	public synchronized T getCommonAncestor(T n1, T n2) {
		if (!exists(n1) || !exists(n2)) {
			return null;
		}
		if (n1.equals(n2)) {
			return n1;
		}
		List<T> n1a = getAncestors(n1);
		List<T> n2a = getAncestors(n2);
		Iterator<T> it1 = n1a.iterator();
		Iterator<T> it2 = n2a.iterator();
		T ca = root.getData();
		while (it1.hasNext() && it2.hasNext()) {
			T a1 = it1.next();
			T a2 = it2.next();
			if (!a1.equals(a2)) {
				return ca;
			}
			ca = a1;
		}
		if (!it1.hasNext()) {
			return n1;
		}
		return n2;
	}
	
	public void traverse(TreeProcessor<T> tra) {
		if (root == null) {
			return;
		}
		traverse(root.getData(), tra, TraversalType.PREORDER);
	}
	
	public void traverse(TreeProcessor<T> tra, TraversalType type) {
		if (root == null) {
			return;
		}
		traverse(root.getData(), tra, type);
	}
	
	/**
	 * The start node is always reported with a null parent and level 0, whatever its place in the
	 * tree. A processor returning false stops the walk at once.
	 */
	public synchronized void traverse(T start, TreeProcessor<T> tra, TraversalType type) {
		if (tra == null) {
			throw new IllegalArgumentException("Processor cannot be null.");
		}
		Node<T> s =nodemap.get(start.toString());
		if (s == null) {
			throw new IllegalArgumentException("Starting node is not in the tree.");
		}
		switch (type) {
			case PREORDER:
				traversePreorder(s, null, 0, tra);
				break;
			case INORDER:
				traverseInorder(s, null, 0, tra);
				break;
			case POSTORDER:
				traversePostorder(s, null, 0, tra);
				break;
			case LEVELORDER:
				traverseLevelorder(s, null, 0, tra);
		}
	}
	
	/**
	 * Returns false as soon as the processor does, and that false passes up through every
	 * recursive call so that siblings are aborted too. Child ids with no map entry are logged and
	 * skipped.
	 */
	protected boolean traversePreorder(Node<T> node, Node<T> parent, int lvl, TreeProcessor<T> tra) {
		boolean leaf  = node.getChildren().isEmpty();
		T p = null;
		if (parent != null) {
			p = parent.getData();
		}
		if (!tra.process(node.getData(), p, lvl, leaf)) {
			return false;
		}
		if (leaf) {
			return true;
		}
		for (String cid: node.getChildren()) {
			Node<T> cn = nodemap.get(cid);
			if (cn != null) {
				if (!traversePreorder(cn, node, lvl+1, tra)) {
					return false;
				}
			} else {
				logger.warn("Inconsistent tree node child {}", cid);
			}
		}
		return true;
	}
	
	// Binary in-order: first child, then the node, then the second child.
	protected boolean traverseInorder(Node<T> node, Node<T> parent, int lvl, TreeProcessor<T> tra) {
		boolean leaf = node.getChildren().isEmpty();
		boolean first = true;
		T p = null;
		if (parent != null) {
			p = parent.getData();
		}
		if (leaf) {
			if (!tra.process(node.getData(), p, lvl, leaf)) {
				return false;
			}
			return true;
		}
		// Children beyond the second are never reached by this walk.
		Iterator<String> it = node.getChildren().iterator();
		String cid = it.next();
		Node<T> cn = nodemap.get(cid);
		if (cn != null) {
			if (!traverseInorder(cn, node, lvl+1, tra)) {
				return false;
			}
		} else {
			logger.warn("Inconsistent tree node child {}", cid);
		}
		if (!tra.process(node.getData(), p, lvl, leaf)) {
			return false;
		}
		if (it.hasNext()) {
			cid = it.next();
			cn = nodemap.get(cid);
			if (cn != null) {
				if (!traverseInorder(cn, node, lvl+1, tra)) {
					return false;
				}
			} else {
				logger.warn("Inconsistent tree node child {}", cid);
			}
		}
		return true;
	}
	
	protected boolean traversePostorder(Node<T> node, Node<T> parent, int lvl, TreeProcessor<T> tra) {
		boolean leaf = node.getChildren().isEmpty();
		boolean first = true;
		T p = null;
		if (parent != null) {
			p = parent.getData();
		}
		if (!leaf) {
			for (String cid: node.getChildren()) {
				Node<T> cn = nodemap.get(cid);
				if (cn != null) {
					if (!traversePostorder(cn, node, lvl+1, tra)) {
						return false;
					}
				} else {
					logger.warn("Inconsistent tree node child {}", cid);
				}
			}
		}
		if (!tra.process(node.getData(), p, lvl, leaf)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The three queues move in lockstep: each poll takes a node, its parent and its level
	 * together, so they must always be offered together. Example: A with children B and C yields
	 * A(0), B(1), C(1) before any grandchild.
	 */
	protected boolean traverseLevelorder(Node<T> node, Node<T> parent, int lvl, TreeProcessor<T> tra) {
		Queue<Node<T>> qn = new LinkedList<Node<T>>();
		Queue<Node<T>> qp = new LinkedList<Node<T>>();
		Queue<Integer> ql = new LinkedList<Integer>();

		qn.offer(node);
		qp.offer(parent);
		ql.offer(lvl);
		
		while (!qn.isEmpty()) {
			Node<T> n = qn.poll();
			Node<T> p = qp.poll();
			int l = ql.poll();
			boolean leaf = n.getChildren().isEmpty();
			T pt = null;
			if (p != null) {
				pt = p.getData();
			}
			if (!tra.process(n.getData(), pt, l, leaf)) {
				return false;
			}
			for (String cid: n.getChildren()) {
				Node<T> cn = nodemap.get(cid);
				if (cn != null) {
					qn.offer(cn);
					qp.offer(n);
					ql.offer(l+1);
				} else {
					logger.warn("Inconsistent tree node child {}", cid);
				}

			}
		}
		return true;
	}
	
	/**
	 * Returns true here; replace and move go ahead only when it does, and they call unlock in a
	 * finally block.
	 */
	public synchronized boolean lock() {
		return true;
	}
	
	public synchronized boolean unlock() {
		return true;
	}
	
	/**
	 * Renders the whole tree in preorder; an empty tree gives an empty string.
	 */
	public String getString() {
		PrintProcessor pr = new PrintProcessor();
		traverse(pr, TraversalType.PREORDER);
		return pr.getString();
	}
	
	public void print() {
		System.out.println(getString());
	}
	
	public class NullProcessor implements TreeProcessor<T> {

		@Override
		public boolean process(T node, T parent, int lvl, boolean leaf) {
			System.out.println("Processing " + node + ":" + parent);
			return true;
		}
	}
	
	/**
	 * Example: A with a leaf child B renders as "A(0)-->" on one line, then a tab and "B(1)" on
	 * the next; non-leaf entries end with the arrow.
	 */
	public class PrintProcessor implements TreeProcessor<T> {
		public StringBuilder sb = new StringBuilder();

		@Override
		public boolean process(T node, T parent, int lvl, boolean leaf) {
			for (int i = 0; i < lvl; i++) {
				sb.append("\t");
			}
			sb.append(node).append("(").append(lvl).append(")");
			if (leaf) {
				sb.append("\n");
			} else {
				sb.append("-->\n");
			}
			return true;
		}
		
		public String getString() {
			return sb.toString();
		}
	}
	
	/**
	 * Relies on preorder, since add throws for a parent that is not yet in the copy.
	 */
	public class CopyProcessor implements TreeProcessor<T> {
		Tree<T> tree = new Tree<T>();

		public Tree<T> getTree() {
			return tree;
		}
		
		@Override
		public boolean process(T node, T parent, int lvl, boolean leaf) {
			tree.add(node, parent);
			return true;
		}
	}
	
	public class CollectionProcessor implements TreeProcessor<T> {
		List<T> list = new LinkedList<T>();

		public List<T> getCollection() {
			return list;
		}
		
		@Override
		public boolean process(T node, T parent, int lvl, boolean leaf) {
			list.add(node);
			return true;
		}
	}
	
	public class IdCollectionProcessor implements TreeProcessor<T> {
		List<String> list = new LinkedList<String>();

		public List<String> getCollection() {
			return list;
		}
		
		@Override
		public boolean process(T node, T parent, int lvl, boolean leaf) {
			list.add(node.toString());
			return true;
		}
	}
	
	/**
	 * Rebuilds a tree from nodes and levels alone and ignores the parent argument, so it needs
	 * preorder input. The stack holds the chain of open non-leaf ancestors, and lvl is the level
	 * of its top. A node at or above that level pops the stack until the top is shallower.
	 * Example: A(0), B(1), C(2, leaf), D(1): A becomes root, B and C nest, then D pops B and
	 * attaches to A.
	 */
	public class StackCopyProcessor implements TreeProcessor<T> {
		Tree<T> tree = new Tree<T>();
		int lvl = -1;
		Deque<T> stack = new LinkedList<T>();

		public Tree<T> getTree() {
			return tree;
		}
		
		@Override
		public boolean process(T node, T parent, int plvl, boolean leaf) {
			if (lvl == -1) {
				tree.add(node, null);
				stack.offerFirst(node);
				lvl = plvl;
			} else if (lvl < plvl){
				T p = stack.peekFirst();
				tree.add(node, p);
				if (!leaf) {
					stack.offerFirst(node);
					lvl++;
				}					
			} else { 
				while (lvl >= plvl) {
					stack.pollFirst();
					lvl--;
				}
				T p = stack.peekFirst();
				tree.add(node, p);
				if (!leaf) {
					stack.offerFirst(node);
					lvl++;
				}					
			}
			return true;
		}
	}
}
