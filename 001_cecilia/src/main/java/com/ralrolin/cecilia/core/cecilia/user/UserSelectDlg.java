/*
 * Modal login dialog: the user picks an account from a combo box sorted by name, types a password,
 * and showDialog reports whether the pair was accepted. setUsers, and optionally setDefaultUser,
 * must be called before the first showDialog, because the lazily built panel fills the combo from
 * _users only once. Validation runs through validAction, which asks verifyConnection and then
 * either hides the dialog with _return set to true or swaps both card panels to the error message.
 * The OK button swaps them back to input. A default user, matched ignoring case, hides the
 * password field and is accepted without any password.
 */
package com.ralrolin.cecilia.core.cecilia.user;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class UserSelectDlg extends JDialogCecilia {

   // Permet de récupérer les "users" à sélectionner, triés par nom
   Collection<User>  _users;
   public void setUsers(Collection<? extends User>  users) {
      // The TreeSet orders accounts by case-sensitive getName, so two users with an identical name
      // keep only the first one added.
      _users = new TreeSet<User>(new Comparator<User>() {
                                    @Override
                                    public int compare(User  u1, User  u2) {
                                       return u1.getName().compareTo(u2.getName());
                                    }
                                 });
      _users.addAll(users);
   }

   // Permet de définir un "user" par défaut. Le premier champ n'est
   // pas affiché pour entrer le "mot de passe"
   String  _defaultUser = null;
   public void setDefaultUser(String  defUser) {
      _defaultUser = defUser;
   }

   // Construction de la boite:
   private static final String  KEY_INPUT = "Input";
   private JLabel _usernameLabel;
   private JComboBox _usernameValue;
   private JLabel _passwordLabel;
   private JPasswordField _passwordValue;
   private JButton _validateButton;
   private JButton _cancelButton;
   private static final String  KEY_MSG = "Msg";
   private JLabel _message;
   private JButton _okButton;

   /** Retour */
   private boolean  _return = false;

   /**
    * Créer la boite.
    * @param parent fenêtre parente
    */
   public UserSelectDlg(Window  parent) {
      super(parent, ResMsgVoc.getString("VOC_IDENTIFICATION"), true);
   }

   /** Demande de lancement de la création et affichage la boite.
    * @return vrai si l'utilisateur a été validé.
    */
   public boolean showDialog() {
      // The widgets are built on the first call only; later calls reuse the same panel and combo
      // contents, so users set after that are not shown.
      if (!_bCreate) {
         _bCreate = true;
         create();
      }
      setLocationRelativeTo(getParent());
      _passwordValue.requestFocus();
      // Cleared before each display so a success from an earlier showing cannot leak into this
      // one; only validAction sets it to true.
      _return = false;
      setVisible(true);
      // Read right after setVisible(true), which relies on that call blocking until validAction or
      // the cancel action hides the dialog.
      return _return;
   }

   boolean _bCreate = false;
   private void create() {
      // Général:
      init();
      // Création:
      makePanel();
      // Fin classique:
      setResizable(false);
      pack();
      // Keeps the height computed by pack but forces the width to 400 pixels.
      setSize(400, getSize().height);
   }

   /**
    * Each card panel holds a KEY_INPUT card and a KEY_MSG card; KEY_INPUT is added first, so it is
    * the card shown at start.
    */
   CardLayout  _rightLayout = new CardLayout();
   JPanel _rightPanel = new JPanel(_rightLayout);
   CardLayout  _bottomLayout = new CardLayout();
   JPanel _bottomPanel = new JPanel(_bottomLayout);

   @SuppressWarnings( {"unchecked"})
   public void makePanel() {
      Container  mainPanel = getContentPane();
      // Layout général:
      mainPanel.setLayout(new GridBagLayout());

      // Icone CECILIA:
      Image  img = ResIcoCore.getInstance().getImage("SES_CONNECT", 180, 180);
      // Without the image the first grid column stays empty, while the input cards still sit at
      // column 1.
      if (img != null) {
         JLabel  icon = new JLabel(new ImageIcon(img));
         mainPanel.add(icon,
               new GridBagConstraints
                     (0, 0, 1, 1, 0., 0., // En haut à gauche
                      GridBagConstraints.WEST  ,  // alignement: à gauche
                      GridBagConstraints.NONE, // remplissage: aucun
                      new Insets(10, 10, 10, 10), // extérieur: 10 alentours
                      0, 0)); // décalage: aucun
      }

      // Four rows: login label, user combo, password label and password field.
      JPanel  identPanel = new JPanel(new GridLayout(4, 1));
      // Nom d'utilisateur
      _usernameLabel = new JLabel(ResMsgVoc.getString("VOC_LOGIN"));
      identPanel.add(_usernameLabel);
      _usernameValue = new JComboBox();
      _usernameValue.setRenderer(new UserRenderer());
      // Runs when the selection changes; hides the password row for the default user and shows it
      // for every other one. It also fires for the first item added at the end of makePanel, which
      // is why that filling must come after the password widgets exist.
      _usernameValue.addActionListener(new ActionListener() {
                                          @Override
                                          public void actionPerformed(ActionEvent e) {
                                             User  user = getUser();
                                             // No selection happens only while the combo is empty.
                                             if (user == null)
                                                return;
                                             if (_defaultUser != null
                                                   && _defaultUser.equalsIgnoreCase(user.getName())) {
                                                _passwordValue.setVisible(false);
                                                _passwordLabel.setVisible(false);
                                             } else {
                                                _passwordValue.setVisible(true);
                                                _passwordLabel.setVisible(true);
                                             }
                                          }
                                       });
      // Enter in the combo validates directly, so the default user can log in without reaching the
      // password field.
      _usernameValue.addKeyListener(new KeyAdapter() {
                                    @Override
                                    public void keyPressed(KeyEvent  e) {
                                       if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                          validAction();
                                       }
                                    }
                                 });
      identPanel.add(_usernameValue);
      // Mot de passe
      _passwordLabel = new JLabel(ResMsgVoc.getString("VOC_PASSWORD"));
      identPanel.add(_passwordLabel);
      _passwordValue = new JPasswordField("");
      // Enter in the password field validates the same way as the validate button.
      _passwordValue.addKeyListener(new KeyAdapter() {
                                    @Override
                                    public void keyPressed(KeyEvent  e) {
                                       if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                          validAction();
                                       }
                                    }
                                 });
      identPanel.add(_passwordValue);
      _rightPanel.add(identPanel, KEY_INPUT);

      JPanel  msgPanel = new JPanel(new GridBagLayout());
      // Message d'erreur
      _message = new JLabel(ResMsgCore.getString("MSG_USR_ERR_PASSWD"));
      _message.setForeground(Color.red);
      msgPanel.add(_message,
               new GridBagConstraints
                     (0, 0,
                      1, 1,
                      1., 0.,
                      GridBagConstraints.WEST  , GridBagConstraints.HORIZONTAL,
                      new Insets(0, 0, 0, 0),
                      0, 0));
      _rightPanel.add(msgPanel, KEY_MSG);

      mainPanel.add(_rightPanel,
                    new GridBagConstraints
                          (1, 0,
                           1, 1,
                           1., 1.,
                           GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                           new Insets(10, 10, 10, 10),
                           0, 0));

      // Panel des boutons
      JPanel  panel = new JPanel(new GridBagLayout());
      // - Valider:
      AbstractAction  validAct = new AbstractAction(ResMsgVoc.getString("VOC_VALIDATE")) {
         @Override
         public void actionPerformed(ActionEvent arg0) {
            validAction();
         }
      };
      _validateButton = new JButton(validAct);
      // Registers the validate action with JDialogCecilia under the name CECILIA_ENTER.
      putAction("CECILIA_ENTER", validAct);
      panel.add(_validateButton,
               new GridBagConstraints
                     (0, 0,
                      1, 1,
                      0., 0.,
                      GridBagConstraints.CENTER  , GridBagConstraints.NONE,
                      new Insets(2, 2, 2, 5),
                      0, 0));
      // - Cancel:
      AbstractAction  cancelAct = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
         @Override
         public void actionPerformed(ActionEvent arg0) {
            // Cancel always reports failure to showDialog, whatever was typed.
            _return = false;
            setVisible(false);
         }
      };
      _cancelButton = new JButton(cancelAct);
      // Registers the cancel action with JDialogCecilia under the name CECILIA_CANCEL.
      putAction("CECILIA_CANCEL", cancelAct);
      panel.add(_cancelButton,
                new GridBagConstraints
                      (1, 0,
                       1, 1,
                       0., 0.,
                       GridBagConstraints.CENTER, GridBagConstraints.NONE,
                       new Insets(2, 2, 5, 2),
                       0, 0));
      _bottomPanel.add(panel, KEY_INPUT);

      JPanel  panel1 = new JPanel(new GridBagLayout());
      // - OK: retour à la saisie
      _okButton = new JButton(ResMsgVoc.getString("VOC_OK"));
      // Returns both card panels to the input cards and puts focus back on the cleared password
      // field.
      _okButton.addActionListener(new ActionListener() {
                                 @Override
                                 public void actionPerformed(ActionEvent e) {
                                    _rightLayout.show(_rightPanel, KEY_INPUT);
                                    _bottomLayout.show(_bottomPanel, KEY_INPUT);
                                    _passwordValue.requestFocus();
                                 }
                              });
      panel1.add(_okButton,
                  new GridBagConstraints
                        (0, 0,
                         1, 1,
                         0., 0.,
                         GridBagConstraints.CENTER, GridBagConstraints.NONE,
                         new Insets(5, 10, 5, 5),
                         0, 0));
      // The bottom card panel spans both grid columns below the icon and the input area.
      _bottomPanel.add(panel1, KEY_MSG);
      // Mise en place:
      mainPanel.add(_bottomPanel,
                    new GridBagConstraints
                          (0, 1,
                           2, 1,
                           1., 1.,
                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                           new Insets(10, 10, 10, 10),
                           0, 0));
      // Ajout des utilisateurs:
      for (User  user : _users)
         _usernameValue.addItem(user);
   }

   /** Validation de la saisie */
   public void validAction() {
      // On refusal the dialog stays open: both panels switch to the error card and the password is
      // cleared so the next attempt starts empty.
      if (!verifyConnection()) {
         _rightLayout.show(_rightPanel, KEY_MSG);
         _bottomLayout.show(_bottomPanel, KEY_MSG);
         _passwordValue.setText("");
         _passwordValue.requestFocus();
      } else {
         _return = true;
         setVisible(false);
      }
   }

   /** Verify that the user and password are ok */
   public boolean verifyConnection() {
      // Récupérer l'utilisateur !
      User  user = getUser();
      if (user == null)
         return false;
      // The default user passes without a password check; in main, selecting demo is accepted with
      // an empty field.
      if (_defaultUser != null && _defaultUser.equalsIgnoreCase(user.getName()))
         return true;
      // Tester le mot de passe.
      if (user.checkPassword(new String(_passwordValue.getPassword())))
         return true;
      // Refus !
      return false;
   }

   /** User sélectionné !
    * @return null si pas d'utilisateur sélectionné.
    */
   public User getUser() {
      // The combo holds only User objects added from _users, so the cast holds; it returns null
      // when the combo is empty.
      return (User)_usernameValue.getSelectedItem();
   }

   // ----------------------------- Test -----------------------------------

   private static class MainUser implements User {
      String _login;
      String  _passwd;
      boolean  _isAdmin;

      MainUser(String login, String passwd, boolean admin) {
         _login = login;
         _passwd = passwd;
         _isAdmin = admin;
      }
      @Override
      public String getName() {
         return _login;
      }
      @Override
      public String getDescription() {
         return "Descr: " + _login ;
      }
      @Override
      public boolean isAdmin() {
         return _isAdmin;
      }

      @Override
      public boolean checkPassword(String passwd) {
         return _passwd.equals(passwd);
      }
   }

   /**
    * Shows the dialog with three accounts, sorted to admin, demo, user, so admin is selected
    * first; demo needs no password. The result is ignored and the process exits when the dialog
    * closes.
    */
   public static void main(String[] args) {
      UserSelectDlg  dlg = new UserSelectDlg(null);
      List<User> users = new ArrayList<User>();
      users.add(new MainUser("admin", "admin", true));
      users.add(new MainUser("user", "user", false));
      users.add(new MainUser("demo", "demo", false));
      dlg.setUsers(users);
      dlg.setDefaultUser("demo");
      dlg.showDialog();
      System.exit(0);
   }
}
