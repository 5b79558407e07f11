/*
 * Shows the RDF statements from a local file or a typed URL as a three-column Subject, Predicate
 * and Object table in a Swing window. Each widget is built by a getter that creates it on its
 * first call and keeps it in a field. initialize uses those getters to attach the menu bar and the
 * scrolling table. Both load paths parse into a fresh Jena model through one of the two open
 * overloads, and each then calls updateTable to swap in a new table model. One shared message
 * dialog shows both errors and the About text.
 */
package viewer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class MainFrame extends JFrame {

	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu mnFile = null;
	private JMenu mnHelp = null;
	private JMenuItem mnOpenFile = null;
	private JMenuItem mnExit = null;
	private JMenuItem mnAbout = null;
	private JTable jTable = null;
	private JScrollPane jScrollPane = null;
	private JMenuItem mnOpenUrl = null;

	/**
	 * Parts of the shared message dialog. labelInDialog is created inside getCpDialog, so it stays
	 * null until getJDialog has run once.
	 */
	private JPanel cpDialog = null;
	private JDialog jDialog = null;
	private JLabel labelInDialog = null;
	private JButton btnOK = null;

	/**
	 * Parts of the URL input dialog. labelInInputDialog is likewise null until getInputDialog
	 * builds the content pane.
	 */
	private JPanel cpInputDialog = null;
	private JDialog inputDialog = null;
	private JLabel labelInInputDialog = null;
	private JPanel buttonPanel = null;
	private JButton ibOK = null;
	private JButton ibCancel = null;
	private JPanel fieldPanel = null;
	private JTextField tfInputField = null;

	/**
	 * This method initializes jJMenuBar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getJJMenuBar() {
		// Menus appear in the order they are added, so File sits to the left of Help.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getMnFile());
			jJMenuBar.add(getMnHelp());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes mnFile	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getMnFile() {
		if (mnFile == null) {
			mnFile = new JMenu();
			mnFile.setText("File");
			mnFile.add(getMnOpenFile());
			mnFile.add(getMnOpenUrl());
			mnFile.addSeparator();
			mnFile.add(getMnExit());
		}
		return mnFile;
	}

	/**
	 * This method initializes mnHelp	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getMnHelp() {
		if (mnHelp == null) {
			mnHelp = new JMenu();
			mnHelp.setText("Help");
			mnHelp.add(getMnAbout());
		}
		return mnHelp;
	}

	/**
	 * This method initializes mnOpenFile	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getMnOpenFile() {
		if (mnOpenFile == null) {
			mnOpenFile = new JMenuItem();
			mnOpenFile.setText("Open File");
			mnOpenFile.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
				    // In LOAD mode, show blocks until the user picks a file or cancels. On cancel
				    // getFile returns null, and the check below treats that as nothing to open.
				    FileDialog fd = new FileDialog(getMainFrame(),"Open File",FileDialog.LOAD);
				    fd.show();
				    String fn = fd.getFile();
				    if (fn!=null&&!fn.equals("")) {
				    	try {
				    		fn = fd.getDirectory()+fn;
				    		String uri = "file:///"+fn.replace('\\','/');
				    		open(new FileInputStream(fn),uri);
				    	} catch (FileNotFoundException ex) {
				    		// getJDialog must be called before the label is set, because the label
				    		// field is only created when the dialog is first built.
				    		Dialog dlg = getJDialog();
				    		labelInDialog.setText("File Not Found: "+fn);
				    		dlg.show();
				    	}
				    }
				}
			});
		}
		return mnOpenFile;
	}

	/**
	 * This method initializes mnExit	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getMnExit() {
		if (mnExit == null) {
			mnExit = new JMenuItem();
			mnExit.setText("Exit");
			mnExit.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
				    System.exit(0);
				}
			});
		}
		return mnExit;
	}

	/**
	 * This method initializes mnAbout	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getMnAbout() {
		if (mnAbout == null) {
			mnAbout = new JMenuItem();
			mnAbout.setText("About");
			mnAbout.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
		    		// The dialog is fetched first for the same reason: it creates labelInDialog.
		    		Dialog dlg = getJDialog();
		    		labelInDialog.setText(getVersion());
		    		dlg.show();
				}
			});
		}
		return mnAbout;
	}

	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTable() {
		if (jTable == null) {
			jTable = new JTable();
		}
		return jTable;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// Putting the table in a scroll pane shows its column header and lets long statement
			// lists scroll.
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes mnOpenUrl	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getMnOpenUrl() {
		if (mnOpenUrl == null) {
			mnOpenUrl = new JMenuItem();
			mnOpenUrl.setText("Open URL");
			mnOpenUrl.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// getInputDialog runs before the label is set because it creates
					// labelInInputDialog. The text field is not cleared here, so a URL entered
					// earlier with OK still shows.
					Dialog dlg = getInputDialog();
					labelInInputDialog.setText("Open URL");
					dlg.show();
				}
			});
		}
		return mnOpenUrl;
	}

	/**
	 * This method initializes cpDialog	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCpDialog() {
		if (cpDialog == null) {
			cpDialog = new JPanel();
			labelInDialog = new JLabel();
			cpDialog.setLayout(new BorderLayout());
			// The "#" is a placeholder. Every caller sets its own text before showing the dialog.
			labelInDialog.setText("#");
			cpDialog.add(labelInDialog, BorderLayout.NORTH);
			cpDialog.add(getBtnOK(), BorderLayout.SOUTH);
		}
		return cpDialog;
	}

	/**
	 * This method initializes jDialog	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	private JDialog getJDialog() {
		if (jDialog == null) {
			jDialog = new JDialog();
			jDialog.setTitle("RDF Viewer");
			jDialog.setContentPane(getCpDialog());
			jDialog.setSize(180,120);
		}
		return jDialog;
	}

	/**
	 * This method initializes btnOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnOK() {
		if (btnOK == null) {
			btnOK = new JButton();
			btnOK.setText("OK");
			btnOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is only hidden, not disposed, so getJDialog can show the same
					// cached instance again.
					getJDialog().setVisible(false);
				}
			});
		}
		return btnOK;
	}

	/**
	 * This method initializes cpInputDialog	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getCpInputDialog() {
		if (cpInputDialog == null) {
			labelInInputDialog = new JLabel();
			cpInputDialog = new JPanel();
			cpInputDialog.setLayout(new BorderLayout());
			labelInInputDialog.setText("#");
			cpInputDialog.add(labelInInputDialog, java.awt.BorderLayout.NORTH);
			cpInputDialog.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
			cpInputDialog.add(getFieldPanel(), java.awt.BorderLayout.CENTER);
		}
		return cpInputDialog;
	}

	/**
	 * This method initializes inputDialog	
	 * 	
	 * @return javax.swing.JDialog	
	 */
	private JDialog getInputDialog() {
		if (inputDialog == null) {
			inputDialog = new JDialog();
			inputDialog.setContentPane(getCpInputDialog());
			inputDialog.setTitle("RDF Viewer");
			inputDialog.setSize(480, 120);
		}
		return inputDialog;
	}

	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.add(getIbOK(), null);
			buttonPanel.add(getIbCancel(), null);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes ibOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getIbOK() {
		if (ibOK == null) {
			ibOK = new JButton();
			ibOK.setText("OK");
			ibOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The input dialog is hidden before loading starts, so it is gone while the
					// URL is fetched. The typed text stays in the field for the next time.
					getInputDialog().setVisible(false);
					String strUrl = getTfInputField().getText();
					// An empty entry is ignored and leaves the current table as it is.
					if (strUrl!=null&&!strUrl.equals("")) {
						try {
							open(strUrl);
						} catch (Exception ex) {
							Dialog dlg = getJDialog();
							labelInDialog.setText("Error: "+strUrl);
							ex.printStackTrace();
							dlg.show();
						}
					}
				}
			});
		}
		return ibOK;
	}

	/**
	 * This method initializes ibCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getIbCancel() {
		if (ibCancel == null) {
			ibCancel = new JButton();
			ibCancel.setText("Cancel");
			ibCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel clears the field, unlike OK, so the next Open URL starts empty.
					getTfInputField().setText("");
					getInputDialog().setVisible(false);
				}
			});
		}
		return ibCancel;
	}

	/**
	 * This method initializes fieldPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getFieldPanel() {
		if (fieldPanel == null) {
			fieldPanel = new JPanel();
			fieldPanel.add(getTfInputField(), null);
		}
		return fieldPanel;
	}

	/**
	 * This method initializes tfInputField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTfInputField() {
		if (tfInputField == null) {
			tfInputField = new JTextField();
			// Forty columns sets the field's preferred width. Its panel keeps the default flow
			// layout, so the field keeps that width instead of stretching to the dialog.
			tfInputField.setColumns(40);
		}
		return tfInputField;
	}

	public static void main(String[] args) {
		MainFrame frm = new MainFrame();
		// show makes the frame visible. From then on, the menu handlers drive everything.
		frm.show();
	}
	
	/**
	 * This is the default constructor
	 */
	public MainFrame() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setJMenuBar(getJJMenuBar());
		this.setSize(300, 200);
		this.setContentPane(getJContentPane());
		this.setTitle("RDF Viewer");
		// Closing the window ends the whole JVM, as the Exit menu item does.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			}
		});
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}

	/**
	 * Inside the anonymous listeners, "this" is the listener, so this helper supplies the frame as
	 * the owner of the FileDialog.
	 */
	private MainFrame getMainFrame() {
		return this;
	}
	
	private void updateTable(Model model) {
		// A new table model is built for each load and set as a whole. Rows from the previous
		// document are dropped, not added to.
		DefaultTableModel tm = new DefaultTableModel();
		tm.addColumn("Subject");
		tm.addColumn("Predicate");
		tm.addColumn("Object");
		// Each statement becomes one row, in the model's iteration order. The cells hold the Jena
		// subject, predicate and object nodes, which the table's default renderer shows through
		// toString.
		StmtIterator it = model.listStatements();
		while (it.hasNext()) {
			Statement stmt = it.next();
			Object[] obj = new Object[3];
			obj[0] = stmt.getSubject();
			obj[1] = stmt.getPredicate();
			obj[2] = stmt.getObject();
			tm.addRow(obj);
		}
		getJTable().setModel(tm);

	}
	
	private void open(FileInputStream fis, String uri) {
		// Each open starts from an empty default model, so statements never build up across loads.
		// Reading a stream with a base URI parses it as RDF/XML, Jena's default language.
		Model model = ModelFactory.createDefaultModel();
		model.read(fis, uri);
		updateTable(model);
	}
	
	private void open(String url) {
		Model model = ModelFactory.createDefaultModel();
		// read(url) fetches and parses the document at that URL itself. An unreachable address or
		// bad content throws, and the OK button handler catches it.
		model.read(url);
		updateTable(model);
	}
	
	private String getVersion() {
		return "RDF Viewer 2004/09/26";
	}
}
