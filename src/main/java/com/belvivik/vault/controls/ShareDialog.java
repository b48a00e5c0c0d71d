/*
 * Builds a dialog that shares the documents selected in a subfolder with chosen users and, unless
 * Vault.getInstance().isKryptosCloud() is true, with circles. The constructor wires the listeners
 * and starts loading circles. createContent and getSharingPane then lay out the rights checkboxes,
 * two optional date pickers, the user and circle pickers and a remarks field. Users move between a
 * filterable list and a selected list, while loaded circles are arranged by buildCircleTree into a
 * TreeView. On OK, shareDocuments gathers the selections, drops circles that circleTree.isAncestor
 * links to another selected circle, and hands the rest to SharingHelper.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.enumeration.CircleType;
import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.util.Tree;
import com.belvivik.common.util.TreeProcessor;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.Vault;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.CircleItemModel;
import com.belvivik.vault.model.CirclesModel;
import com.belvivik.vault.model.UserItemModel;
import com.belvivik.vault.model.UsersModel;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.util.SharingHelper;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brings up a dialog to share one or more selected documents.
 */
public class ShareDialog extends Dialog
{
  private static final long serialVersionUID = 1L;

  private static final Logger logger = LogManager.getLogger(ShareDialog.class);
  
  private Text remarks;
  private TextField remarksField;

  private CheckBox read;
  private CheckBox edit;
  private CheckBox export;
  private CheckBox lock;
  private CheckBox delete;
  private CheckBox print;

  private Text optional;
  private Text effectiveDateTxt;
  private Text expiryDateTxt;

  private DatePicker effectiveDate = new DatePicker();
  private DatePicker expiryDate = new DatePicker();
  private Button addUserButton = new Button();
  private TextField userField = new TextField();

  /**
   * The application-wide users model from MainUI; usersList shows either its live item list or a
   * filtered view of it.
   */
  private UsersModel usersModel = MainUI.getInstance().getUsersModel();
  private ListView<UserItemModel> usersList = new ListView<>();
  private ListView<UserItemModel> selectedUsersList = new ListView<>();

  /**
   * Assigned only after buildCircleTree places every loaded circle, so it stays null until then;
   * shareDocuments uses it for the ancestry test.
   */
  private Tree<CircleInfo> circleTree;  // contains DataItems
  private CirclesModel circlesModel = new CirclesModel();  // contains ModelItems
  private TreeView<CircleItemModel> circleTreeView = new TreeView<>();
  private ListView<CircleItemModel> selectedCirclesList = new ListView<>();

  private Tab usersTab = new Tab();
  private Tab circlesTab = new Tab();

  private SubFolder subfolder;

  private ProgressIndicator circlesProgress = new ProgressIndicator();
  private ProgressIndicator usersProgress = new ProgressIndicator();

  /**
   * Re-entrancy guard shared by the two date checks, so a value one check sets does not run the
   * other check inside it.
   */
  private AtomicBoolean checkingDate = new AtomicBoolean(false);

  public ShareDialog()
  {
    this(null);
  }

  public ShareDialog(SubFolder subfolder)
  {
    super(new DialogParameter("shareTitle"));

    // With no subfolder given, which includes the no-argument constructor, the dialog shares from
    // whatever subfolder MainUI reports as current.
    this.subfolder = (subfolder == null) ? MainUI.getInstance().getCurrentSubFolder() : subfolder;

    DialogParameter dialogParameter = getDialogParameter();
    dialogParameter.setWidth(688);
    dialogParameter.setHeight(588);
    // The header text key follows the same isKryptosCloud switch that later decides whether the
    // circles tab is built.
    if (Vault.getInstance().isKryptosCloud())
    {
      dialogParameter.setHeader("shareUsersTitle");
    }
    else
    {
      dialogParameter.setHeader("shareCirclesTitle");
    }

    // Sharing happens only when the dialog is confirmed; until then the selections live only in
    // this dialog's lists.
    setOnOk(event -> {
      shareDocuments();
    });

    userField.setPromptText(TextHelper.get("username"));
    // Every edit of the text, including clearing it, re-runs filterUser, so the left list always
    // matches the field.
    userField.textProperty().addListener(observable -> {
      filterUser();
    });
    // Enter adds the typed address, like the plus button. Consuming the event keeps other handlers
    // from acting on the same key press.
    userField.onKeyPressedProperty().set((EventHandler<Event>)event -> {
      KeyEvent keyEvent = (KeyEvent)event;
      if (keyEvent.getCode() == KeyCode.ENTER)
      {
        addUser();
        keyEvent.consume();  // no more handling of this event
      }
    });

    addUserButton.setOnAction(event -> {
      addUser();
    });

    // A double click is a shortcut for the right-arrow button; on the selected list it works like
    // the left-arrow button.
    usersList.setOnMouseClicked(event -> {
      if (event.getClickCount() == 2)
      {
        addSelectedUsers();
      }
    });

    selectedUsersList.setOnMouseClicked(event -> {
      if (event.getClickCount() == 2)
      {
        removeSelectedUsers();
      }
    });

    // Starts with the unfiltered list; filterUser swaps in filtered views later.
    usersList.setItems(usersModel.getItems());
    // Binding keeps the spinner shown for exactly as long as the model reports loading.
    usersProgress.visibleProperty().bind(usersModel.loadingProperty());

    if (!Vault.getInstance().isKryptosCloud())
    {
      // The tree is built only when the load reports 0; any other result leaves circleTreeView
      // without a root.
      circlesModel.setOnWorkCompleted(result -> {
        if (result == 0) {
          buildCircleTree();
        }
      });

      circlesProgress.visibleProperty().bind(circlesModel.loadingProperty());
      circlesModel.load();
    }

    // Each picker change triggers a check that may move the other picker so that the effective
    // date stays before the expiry date.
    effectiveDate.valueProperty().addListener((observable, oldValue, newValue) ->
    {
      checkValidFromDate();
    });


    expiryDate.valueProperty().addListener((observable, oldValue, newValue) ->
    {
      checkExpiryDate();
    });

  }

  /**
   * Shows the whole model when the field is blank. Otherwise it shows a filtered view whose
   * usernames contain the trimmed, lower-cased text, so "  Ann " matches any username containing
   * "ann".
   */
  private void filterUser()
  {
    ObservableList<UserItemModel> currentUsers = usersModel.getItems();
    String usernameString = userField.getText();
    if (StringUtil.isNullOrWhiteSpace(usernameString))
    {
      usersList.setItems(currentUsers);
    }
    else
    {
      usernameString = usernameString.trim().toLowerCase();
      // A lambda can capture only an effectively final variable, and usernameString is reassigned
      // above, hence the copy.
      String s = usernameString;
      usersList.setItems(currentUsers.filtered(cachedUser -> {
        String currentUserName = cachedUser.getDataItem().getUsername();
        return currentUserName.contains(s);
      }));
    }
  }

  /**
   * Adds a user typed by address. Blank or invalid input is only logged at debug level and leaves
   * both lists unchanged.
   */
  private void addUser()
  {
    String usernameString = userField.getText();
    if (StringUtil.isNullOrWhiteSpace(usernameString))
    {
      logger.debug("User field is empty.");
      return;
    }

    usernameString = usernameString.trim().toLowerCase();
    if (!StringUtil.isValidEmail(usernameString))
    {
      logger.debug("Username field doesn't contain valid email.");
      return;
    }

    UserInfo userInfo = new UserInfo();
    userInfo.setUsername(usernameString);

    // The model decides whether a cached entry is made; a null result means nothing is added to
    // the selected list.
    UserItemModel userItemModel = usersModel.addCachedUser(userInfo);
    if (userItemModel != null)
    {
      selectedUsersList.getItems().add(userItemModel);
    }
  }

  /**
   * When a new effective date is not before the expiry date, the expiry moves to the day after it.
   * For example, with an effective day 10 and an expiry day 8, the expiry becomes day 11.
   */
  private void checkValidFromDate()
  {
    // Returns at once while the other check holds the flag, which stops the picker listeners from
    // bouncing back and forth.
    if (checkingDate.compareAndSet(false, true))
    {
      LocalDate validFrom = effectiveDate.getValue();
      LocalDate expiry = expiryDate.getValue();
      logger.debug("Dates were: validFrom={}, expiry={}", validFrom, expiry);

      if (validFrom != null)
      {
        if (expiry != null && !expiry.isAfter(validFrom))
        {
          expiryDate.setValue(validFrom.plusDays(1));
          logger.debug("Expiry adjusted to {}", expiryDate.getValue());
        }
      }

      checkingDate.set(false);
    }
  }

  /**
   * Pushes an expiry that is today or earlier to tomorrow, then pulls the effective date back to
   * one day before the expiry if it is not earlier.
   */
  private void checkExpiryDate()
  {
    if (checkingDate.compareAndSet(false, true))
    {
      LocalDate validFrom = effectiveDate.getValue();
      LocalDate expiry = expiryDate.getValue();
      logger.debug("Dates were: validFrom={}, expiry={}", validFrom, expiry);

      if (expiry != null)
      {
        LocalDate today = LocalDate.now();
        if (!expiry.isAfter(today))
        {
          expiryDate.setValue(today.plusDays(1));
          logger.debug("Expiry adjusted to {}", expiryDate.getValue());
        }

        if (validFrom != null)
        {
          // The comparison uses the expiry read at the start of the method, not any value set to
          // tomorrow just above.
          if (!validFrom.isBefore(expiry))
          {
            effectiveDate.setValue(expiry.minusDays(1));
            logger.debug("ValidFrom adjusted to {}", effectiveDate.getValue());
          }
        }
      }
      checkingDate.set(false);
    }
  }

  /**
   * Turns the flat circle list into a Tree rooted at the first COMPANY_ROOT circle, then mirrors
   * that tree as TreeItems for the view. It gives up with a warning if the list is empty, has no
   * root, or some circle can never be attached.
   */
  private void buildCircleTree()
  {
    List<CircleInfo> circles = circlesModel.getDataItems();
    if (circles == null || circles.isEmpty())
    {
      logger.warn("No circles loaded.");
      return;
    }

    CircleInfo rootCircle = circles.stream().filter(c -> c.hasType(CircleType.COMPANY_ROOT)).findFirst().orElse(null);
    if (rootCircle == null)
    {
      logger.warn("Failed to find root circle.");
      return;
    }

    Tree<CircleInfo> circleTree = new Tree<>();
    circleTree.add(rootCircle, null);

    // Add the remaining circles to the tree
    //
    while (circleTree.size() < circles.size())
    {
      // Each pass counts the circles it attaches. The loop ends when the tree holds as many
      // circles as the list, or stops early after a pass that attaches none, as happens with a
      // circle whose parent is never reached.
      AtomicInteger counter = new AtomicInteger(0);
      // The stream filters lazily, element by element, so a child listed after its parent may join
      // in the same pass. For a list [root, A under root, B under A], one pass adds A and then B;
      // listed as [root, B, A], B waits for a second pass.
      circles.stream().filter(c ->  c != null && c.getParentCircle() != null && circleTree.exists(c.getParentCircle()) && !circleTree.exists(c)).forEach(c -> {
        CircleInfo parentCircle = circleTree.findKey(c.getParentCircleId());
        if (parentCircle != null)
        {
          circleTree.add(c, parentCircle);
          counter.incrementAndGet();
        }
      });

      if (counter.intValue() == 0)
      {
        logger.warn("Failed to complete building circle tree.");
        return;
      }
    }

    this.circleTree = circleTree;

    TreeItem<CircleItemModel> rootNode = new TreeItem<>(new CircleItemModel(circleTree.getRoot()));

    // Maps each circle to its TreeItem so a child can find the node to attach to.
    Map<CircleInfo, TreeItem<CircleItemModel>> nodeCache = new HashMap<>();
    nodeCache.put(circleTree.getRoot(), rootNode);

    // Level-order traversal visits every parent before its children, so the parent's node is
    // already cached when a child is processed.
    circleTree.traverse(new TreeProcessor<CircleInfo>() {
      @Override
      public boolean process(CircleInfo current, CircleInfo parent, int level, boolean isLeaf)
      {
        // Skip root node
        if (parent == null)
        {
          return true;
        }

        TreeItem<CircleItemModel> parentNode = nodeCache.get(parent);

        if (parentNode == null)
        {
          logger.warn("Faild to find node for circle {}", parent);
          return false;
        }

        TreeItem<CircleItemModel> node = new TreeItem<>(new CircleItemModel(current));
        parentNode.getChildren().add(node);
        nodeCache.put(current, node);

        return true;
      }
    }, Tree.TraversalType.LEVELORDER);

    // Only the root is expanded; deeper circles start collapsed.
    circleTreeView.setRoot(rootNode);
    rootNode.setExpanded(true);
  }

  /**
   * Builds the dialog body from top to bottom: the rights row, the optional dates row, the sharing
   * tabs, then the remarks.
   */
  @Override
  protected Node createContent()
  {
    // Fixing all three widths keeps each spinner small while it sits over its list inside a
    // StackPane.
    usersProgress.setMinWidth(38);
    usersProgress.setPrefWidth(38);
    usersProgress.setMaxWidth(38);

    circlesProgress.setMinWidth(38);
    circlesProgress.setPrefWidth(38);
    circlesProgress.setMaxWidth(38);

    VBox vBox = new VBox();
    vBox.setPadding(new Insets(10));
    vBox.setSpacing(8);

    HBox hBox = new HBox();
    hBox.setPadding(new Insets(10));
    hBox.setSpacing(8);

    // By default read, edit and export are granted, while lock, delete and print start unchecked.
    read = new CheckBox(TextHelper.get("read"));
    read.setSelected(true);

    edit = new CheckBox(TextHelper.get("edit"));
    edit.setSelected(true);

    export = new CheckBox(TextHelper.get("export"));
    export.setSelected(true);

    lock = new CheckBox(TextHelper.get("lock"));
    delete = new CheckBox(TextHelper.get("delete"));
    print = new CheckBox(TextHelper.get("print"));

    hBox.getChildren().addAll(read, edit, export, lock, delete, print);

    HBox hBox2 = new HBox();
    hBox2.setPadding(new Insets(10));
    hBox2.setSpacing(8);

    optional = new Text(TextHelper.get("optional"));
    effectiveDateTxt = new Text(TextHelper.get("effectiveDate"));
    expiryDateTxt = new Text(TextHelper.get("expiryDate"));

    hBox2.getChildren().addAll(optional, effectiveDateTxt, effectiveDate, expiryDateTxt, expiryDate);

    TabPane sharingPane = getSharingPane();

    remarks = new Text(TextHelper.get("remarks"));
    remarksField = new TextField();
    remarksField.setMinHeight(30);
    remarksField.setPrefHeight(30);

    vBox.getChildren().addAll(hBox, hBox2, sharingPane, remarks, remarksField);

    vBox.setAlignment(Pos.CENTER);

    return vBox;
  }

  private void addSelectedUsers()
  {
    // The selection list is copied first because adding to the target list and then clearing the
    // selection would otherwise work on a live view.
    List<UserItemModel> selectedUsers = usersList.getSelectionModel().getSelectedItems().stream().collect(Collectors.toList());

    // The contains check keeps each user at most once in the selected list.
    selectedUsers.stream().forEach(selected -> {
      if (!selectedUsersList.getItems().contains(selected))
      {
        selectedUsersList.getItems().add(selected);
      }
    });
    usersList.getSelectionModel().clearSelection();
  }

  private void removeSelectedUsers()
  {
    // The copy is needed because removing items from the list changes the live selection being
    // read.
    List<UserItemModel> selectedUsers = selectedUsersList.getSelectionModel().getSelectedItems().stream().collect(Collectors.toList());

    selectedUsersList.getItems().removeAll(selectedUsers);
    selectedUsersList.getSelectionModel().clearSelection();
  }

  private void addSelectedCircles()
  {
    // Works like addSelectedUsers but unwraps each TreeItem to its CircleItemModel before the
    // duplicate check.
    List<TreeItem<CircleItemModel>> selectedCircles = circleTreeView.getSelectionModel().getSelectedItems().stream().collect(Collectors.toList());

    selectedCircles.stream().forEach(c -> {
      CircleItemModel selected = c.getValue();
      if (!selectedCirclesList.getItems().contains(selected))
      {
        selectedCirclesList.getItems().add(selected);
      }
    });
    circleTreeView.getSelectionModel().clearSelection();
  }

  private void removeSelectedCircles()
  {
    List<CircleItemModel> selectedCircles = selectedCirclesList.getSelectionModel().getSelectedItems().stream().collect(Collectors.toList());

    logger.debug("Removing {} entries from {} selected circles", selectedCircles.size(), selectedCirclesList.getItems().size());
    // The selection is cleared before removal, and the copied list above keeps the chosen circles
    // available for the loop.
    selectedCirclesList.getSelectionModel().clearSelection();

    for (CircleItemModel circle : selectedCircles)
    {
      // Matching by circle id removes every entry for that circle, even one held by a different
      // CircleItemModel instance.
      selectedCirclesList.getItems().removeIf(other -> other.getDataItem().getId().equals(circle.getDataItem().getId()));
    }
    logger.debug("Has {} selected items left.", selectedCirclesList.getItems().size());
  }

  /**
   * Sharing with users and circles.
   */
  private TabPane getSharingPane()
  {
    TabPane tabPane = new TabPane();

    usersTab.setClosable(false);
    usersTab.setText(TextHelper.get("users"));

    circlesTab.setClosable(false);
    circlesTab.setText(TextHelper.get("circles"));

    // When isKryptosCloud is true, only the users tab is shown and the circle widgets below are
    // never built.
    if (Vault.getInstance().isKryptosCloud())
    {
      tabPane.getTabs().addAll(usersTab);
    }
    else
    {
      tabPane.getTabs().addAll(usersTab, circlesTab);
    }

    HBox hBox = new HBox();
    hBox.setPadding(new Insets(10, 10, 10, 30));
    hBox.setSpacing(8);

    usersList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    VBox vBox = new VBox();
    vBox.setPadding(new Insets(10));
    vBox.setSpacing(8);

    Button addSelectedUserButton = new Button();
    addSelectedUserButton.setGraphic(ResourceHelper.getImageView("nav-right.png"));

    Button removeUserButton = new Button();
    removeUserButton.setGraphic(ResourceHelper.getImageView("nav-left.png"));

    vBox.getChildren().addAll(addSelectedUserButton, removeUserButton);

    selectedUsersList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    addSelectedUserButton.setOnAction(event -> {
      addSelectedUsers();
    });

    removeUserButton.setOnAction(event -> {
      removeSelectedUsers();
    });

    Button refreshUsersButton = new Button();
    refreshUsersButton.setMinWidth(100);
    refreshUsersButton.setText(TextHelper.get("refresh"));
    // filterUser runs after the refresh so that any filter text in the field is applied again to
    // the model's items.
    refreshUsersButton.setOnAction(event -> {
      usersModel.refresh();
      filterUser();
    });

    HBox hBox2 = new HBox();
    userField.setPrefHeight(24);
    userField.setPrefWidth(240);

    addUserButton.setGraphic(ResourceHelper.getImageView("plus_16.png"));
    addUserButton.setPrefHeight(24);

    hBox2.getChildren().addAll(userField, addUserButton);
    hBox2.setPrefWidth(260);

    VBox vBox2 = new VBox();
    usersList.setPrefHeight(200);
    vBox2.getChildren().addAll(hBox2, usersList, refreshUsersButton);

    // The spinner is stacked over the list and shows only while usersModel is loading, through the
    // binding made in the constructor.
    StackPane usersPane = new StackPane();
    usersPane.getChildren().addAll(vBox2, usersProgress);

    hBox.getChildren().addAll(usersPane, vBox, selectedUsersList);
    usersTab.setContent(hBox);

    // Allow sharing with circles for regular Vault
    //
    if (!Vault.getInstance().isKryptosCloud())
    {
      circleTreeView.setId("circlesTreeView");
      circleTreeView.setShowRoot(true);

      HBox hBox3 = new HBox();
      hBox3.setPadding(new Insets(10, 10, 10, 30));
      hBox3.setSpacing(8);

      VBox vBox3 = new VBox();
      vBox3.setPadding(new Insets(10));
      vBox3.setSpacing(8);

      Button addCircleButton = new Button();
      addCircleButton.setGraphic(ResourceHelper.getImageView("nav-right.png"));

      Button removeCircleButton = new Button();
      removeCircleButton.setGraphic(ResourceHelper.getImageView("nav-left.png"));

      vBox3.getChildren().addAll(addCircleButton, removeCircleButton);

      selectedCirclesList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

      addCircleButton.setOnAction(event -> {
        addSelectedCircles();
      });

      removeCircleButton.setOnAction(event -> {
        removeSelectedCircles();
      });

      // As with users, the circles spinner overlays the tree and follows circlesModel loading. The
      // refresh button only reloads the model, and the tree is rebuilt through the completion
      // handler set in the constructor.
      StackPane circlesPane = new StackPane();
      Rectangle rect = new Rectangle(250, 220, Color.WHITE);
      rect.setX(0);
      rect.setY(0);

      Button refreshCirclesButton = new Button();
      refreshCirclesButton.setGraphic(ResourceHelper.getImageView("reload_16.png"));
      refreshCirclesButton.setText(TextHelper.get("refresh"));
      refreshCirclesButton.setOnAction(event -> {
        circlesModel.refresh();
      });

      circlesPane.getChildren().addAll(circleTreeView, circlesProgress);

      VBox circlesVBox = new VBox();
      circlesVBox.getChildren().addAll(circlesPane, refreshCirclesButton);

      hBox3.getChildren().addAll(circlesVBox, vBox3, selectedCirclesList);
      circlesTab.setContent(hBox3);
    }

    return tabPane;
  }

  /**
   * Runs on OK. It does nothing beyond an error log when no documents are selected; otherwise it
   * converts both selected lists to data items and passes them to SharingHelper.
   */
  private void shareDocuments()
  {
    List selectedDocuments = subfolder.getSelectedDocuments();
    if (selectedDocuments == null || selectedDocuments.isEmpty())
    {
      logger.error("No document selected?");
      return;
    }

    List<UserInfo> users = selectedUsersList.getItems().stream().map(u -> u.getDataItem()).collect(Collectors.toList());
    // In the filter below, all != one is a reference check, so a circle is never tested against
    // itself. Circles are removed only after the whole list has been scanned.
    List<CircleInfo> circles = selectedCirclesList.getItems().stream().map(c -> (CircleInfo)c.getDataItem()).collect(Collectors.toList());

    // Process circles, remove if it has one of its descendants in the list
    List<CircleInfo> toRemove = circles.stream().
                                        filter(one -> circles.stream().anyMatch(all -> all != one && circleTree.isAncestor(one, all))).
                                        collect(Collectors.toList());
    if (!CollectionUtil.isNullOrEmpty(toRemove))
    {
      logger.debug("Found {} redundant circles.", toRemove.size());
      circles.removeAll(toRemove);
    }
    
    SharingHelper helper = new SharingHelper();
    // Empty date pickers reach SharingHelper as null dates, and the rights come from the checkbox
    // states at the moment OK is pressed.
    helper.shareDocument(selectedDocuments,
                         getSelectedAccessRights(),
                         remarksField.getText(),
                         getJavaUtilDate(effectiveDate.getValue()),
                         getJavaUtilDate(expiryDate.getValue()),
                         users,
                         circles);
  }

  /**
   * Returns the access rights based on UI selections.
   */
  private AccessRights getSelectedAccessRights()
  {
    // Each checked box turns on one flag, so the default boxes give readable, writable and
    // downloadable.
    AccessRights rights = new AccessRights();
    if (read.isSelected())
    {
      rights.setReadable();
    }
    if (edit.isSelected())
    {
      rights.setWritable();
    }
    if (export.isSelected())
    {
      rights.setDownloadable();
    }
    if (lock.isSelected())
    {
      rights.setLockable();
    }
    if (delete.isSelected())
    {
      rights.setRemovable();
    }
    if (print.isSelected())
    {
      rights.setPrintable();
    }

    return rights;
  }

  /**
   * Converts the java.time.LocalDate to java.util.Date.
   */
  private Date getJavaUtilDate(LocalDate date)
  {
    // A null date stays null so that an unset picker means no date.
    if (date == null)
    {
      return null;
    }

    int month = date.getMonthValue();
    int day = date.getDayOfMonth();
    int year = date.getYear();

    // Use calendar as we don't need time here
    Calendar calendar = new GregorianCalendar();
    // Calendar months count from 0, so a month value of 3 becomes 2. Hour and minute are set to 0
    // in the default time zone of the new GregorianCalendar.
    calendar.set(year, month - 1, day, 0, 0);

    return calendar.getTime();
  }

  @Override
  protected void setText()
  {
    // Re-applies every label from TextHelper. It relies on createContent having already created
    // these controls.
    super.setText();

    read.setText(TextHelper.get("read"));
    edit.setText(TextHelper.get("edit"));
    export.setText(TextHelper.get("export"));
    lock.setText(TextHelper.get("lock"));
    delete.setText(TextHelper.get("delete"));
    print.setText(TextHelper.get("print"));
    optional.setText(TextHelper.get("optional"));
    effectiveDateTxt.setText(TextHelper.get("effectiveDate"));
    expiryDateTxt.setText(TextHelper.get("expiryDate"));
    remarks.setText(TextHelper.get("remarks"));
    usersTab.setText(TextHelper.get("users"));
    circlesTab.setText(TextHelper.get("circles"));
  }
}
