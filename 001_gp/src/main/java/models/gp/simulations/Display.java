/*
 * Shows a small tree of labelled nodes in a Swing window using the G graphics library. The
 * constructor sets up the frame, a scene with the given world extent and a default style, and then
 * starts interaction with itself as the event handler. addObject creates a TestObject at the
 * scene's top level or under a given parent object. Each TestObject draws its label at its own
 * point, a line from its parent, and a line to each named child. Pressing mouse button 1 over a
 * segment gives its owner a random background colour, releasing button 2 clears it, and every
 * event ends with a scene refresh.
 */
package models.gp.simulations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import no.geosoft.cc.graphics.GInteraction;
import no.geosoft.cc.graphics.GObject;
import no.geosoft.cc.graphics.GScene;
import no.geosoft.cc.graphics.GSegment;
import no.geosoft.cc.graphics.GStyle;
import no.geosoft.cc.graphics.GText;
import no.geosoft.cc.graphics.GWindow;

public class Display extends JFrame implements GInteraction 
{
    /**
     * The scene every top-level TestObject is created in; it is also searched for the segment
     * under the cursor on each mouse event.
     */
    private GScene scene_;
    
    /**
     * The four numbers go to setWorldExtent and set the world coordinate range that object
     * positions are given in; main uses 0,0 to 1,1, so positions are fractions of that area.
     */
    public Display(double x1, double y1, double x2, double y2)
    {
        super("G");
        
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        JPanel top = new JPanel();
        top.setLayout(new BorderLayout());
        getContentPane().add(top);

        JPanel menu = new JPanel();
        menu.add(new JLabel("Button 1 to select color, button 2 to unselect"));

        // Create window and scene
        GWindow window = new GWindow();
        top.add(window.getCanvas(), BorderLayout.CENTER);        
        top.add(menu, BorderLayout.NORTH);
        scene_ = new GScene (window, "Scene");        
        scene_.setWorldExtent (x1, y1, x2, y2);
        
        // set up background and foreground styles
        GStyle style = new GStyle();
        style.setForegroundColor(new Color(0, 0, 0));
        style.setBackgroundColor(new Color(255, 255, 255));        
        style.setFont(new Font("Dialog", Font.BOLD, 14));
        scene_.setStyle(style);
        
        pack ();
        setSize (new Dimension (500, 500));
        setVisible (true);

        // Registers this frame as the receiver of the window's interaction events, which arrive in
        // event().
        window.startInteraction (this);
    }
    
    public TestObject addObject(String s,GObject parent,double x,double y)
    {
    	TestObject obj = null;
    	// A null parent puts the object directly in the scene; otherwise it is attached under the
    	// given object, which need not be a TestObject.
    	if(parent==null) { obj = new TestObject(s,scene_,x,y); }
    	else { obj = new TestObject(s,parent,x,y); }
    	
    	return obj;
    }    

    public void event(GScene scene, int event, int wx, int wy) 
    {
        // 5: button 1 pressed (select), 9: button 2 released (unselect)
        if (event == 5 || 
            event == 9) 
        {
            boolean select = (event == 5);

            // Find the segment under cursor, if any
            GSegment segment = scene_.findSegment(wx, wy);
            if (segment == null)
                return;

            // Find the owner object
            GObject object = segment.getOwner();

            // Style to modify
            GStyle style = object.getStyle();
            // An object without a style can't be recoloured, so the event is ignored; every
            // TestObject sets a style in its constructor.
            if (style == null)
                return;

            if (select) {
                // Select with a new, random color
                Color color = new Color((float) Math.random (),
                                        (float) Math.random (),
                                        (float) Math.random ());
                style.setBackgroundColor(color);
            }
            else {
                // Unselect            
                style.unsetBackgroundColor();
            }
            
            scene_.refresh();
        }

        else {
            scene_.refresh();
        }
    }
    
    /**
     * Application entry point.
     *
     * @param  args  Command line arguments.
     */
    public static void main (String[] args)
    {
    	Display s = new Display(0,0,1,1);
    	s.addObject("1", null, .5, .1);
    	TestObject t2 = s.addObject("2", null, .25, .25);    	
    	s.addObject("3", null, .5, .25);
    	s.addObject("4", null, .625, .25);
    	// Object 5 is attached under object 2, so its line runs from (.25, .25) to (.15, .4).
    	s.addObject("5", t2, .15, .4);
    }
    
    /**
     * A scene node at a fixed point with a text label and a line segment to its parent. Children
     * added through add(String, TestObject) each get their own segment, drawn from the child's
     * point to this one.
     */
    public class TestObject extends GObject
    {        
    	private TestObject parent_;
    	private double x_;
    	private double y_;
    	private GSegment circle_;
    	private GSegment line_;
    	private HashMap<String,TestObject> nodes = new HashMap<String,TestObject>();
    	private HashMap<String,GSegment> segments = new HashMap<String,GSegment>();
    	
    	TestObject (String name, GObject parent,double x,double y)
        {        	        	
    		// Only a TestObject parent is kept for drawing the connecting line; any other parent,
    		// such as the scene, leaves parent_ null and the line segment without geometry.
    		this.parent_ = (parent instanceof TestObject)?(TestObject)parent:null;
    		x_ = x;y_ = y;
            line_ = new GSegment();
            this.addSegment (line_);
            
            circle_ = new GSegment();
            this.addSegment(circle_);

            // Set name of object as a text
            circle_.setText(new GText(name, 128));

            // Add a style so we can modify background color
            setStyle(new GStyle());
            
            // This attaches through the library's one-argument add, not the named add below, so
            // the parent's nodes and segments maps are not updated.
            if (parent != null)
                parent.add(this);
        }
    	
    	public void setParent(TestObject parent)
    	{
    		// A null argument is ignored and leaves the current parent unchanged.
    		if(parent!=null)
    		{
    			parent.add(this);
    			this.parent_ = parent;
    		}    		
    	}
    	
    	double getX(){ return x_; }
    	double getY(){ return y_; }
    	
    	public void add(String name,TestObject aChild)
    	{
    		nodes.put(name, aChild);
    		GSegment segment = new GSegment ();
    		this.addSegment(segment);
    		segments.put(name, segment);
    	}

    	public void draw ()
        {  
    		if(parent_ !=null)
    			line_.setGeometry(parent_.getX(), parent_.getY(), x_, y_);
            
            circle_.setGeometryXy(new double[] { x_, y_ });
            
            // Each named child's segment joins the child's point to this object's point; every
            // name in segments has an entry in nodes, because add fills both maps together.
            for(String name : segments.keySet())
            {
            	GSegment segment = segments.get(name);
            	TestObject n = nodes.get(name);            	
            	segment.setGeometry(n.getX(), n.getY(), x_, y_);
            }
        }
        
    }
}
