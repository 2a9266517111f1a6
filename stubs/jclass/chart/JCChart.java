// Stand-in for the jclass.chart chart library: the chart canvas (layout, plain painting, batching, picking).
package jclass.chart;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

public class JCChart extends Canvas {
	static final Font DEF = new Font("Dialog", Font.PLAIN, 12);
	final JCAxis xAxis = new JCAxis(this);
	private final Vector<ChartDataView> views = new Vector<>();
	private final Vector<JCChartLabel> labels = new Vector<>();
	private final Vector<JCPickListener> pickers = new Vector<>();
	private final ChartArea area = new ChartArea(this);
	private final JCTitle header = new JCTitle();
	private EventTrigger trigger;
	volatile boolean batched, inverted;
	private BufferedImage buf;

	/**
	 * The type argument is ignored, so the first view always starts as a plain line, whereas
	 * JClass Chart applies the given chart type.
	 */
	public JCChart(int type) {
		setDataView(0, new ChartDataView());
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	// Sized by its owner once added, the chart gets its place in the panel's layout.
	public void setSize(int width, int height) {
		super.setSize(width, height);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (getParent() != null)
					getParent().validate();
			}
		});
	}

	public void setIsBatched(boolean b) {
		batched = b;
		if (!b)
			repaint();
	}

	public void repaint(long tm, int x, int y, int w, int h) {
		if (!batched)
			super.repaint(tm, x, y, w, h);
	}

	public ChartDataView getDataView(int i) {
		return i < views.size() ? views.get(i) : null;
	}

	public synchronized void setDataView(int i, ChartDataView v) {
		v.chart = this;
		v.y.c = this;
		if (i == views.size())
			views.add(v);
		else
			views.set(i, v);
		repaint();
	}

	public int getNumDataViews() {
		return views.size();
	}

	public synchronized void removeDataView(int i) {
		if (i == 0)
			setDataView(0, new ChartDataView());
		else
			views.remove(i);
		repaint();
	}

	public ChartArea getChartArea() {
		return area;
	}

	public JCTitle getHeader() {
		return header;
	}

	public void addChartLabel(JCChartLabel l) {
		l.c = this;
		labels.add(l);
	}

	/**
	 * Only one trigger is kept and the index is ignored, so each call replaces the last one,
	 * unlike JClass Chart, which holds triggers by index.
	 */
	public void setTrigger(int i, EventTrigger t) {
		trigger = t;
	}

	public void addPickListener(JCPickListener l) {
		if (!pickers.contains(l))
			pickers.add(l);
	}

	public void removePickListener(JCPickListener l) {
		pickers.remove(l);
	}

	public void setInverted(boolean b) {
		inverted = b;
		repaint();
	}

	public Image snapshot() {
		return render(null);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		buf = render(buf);
		g.drawImage(buf, 0, 0, null);
	}

	private BufferedImage render(BufferedImage i) {
		int w = Math.max(1, getWidth()), h = Math.max(1, getHeight());
		if (i == null || i.getWidth() != w || i.getHeight() != h)
			i = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = i.getGraphics();
		draw(g, w);
		g.dispose();
		return i;
	}

	Font font() {
		return or(getFont(), DEF);
	}

	static <T> T or(T a, T b) {
		return a != null ? a : b;
	}

	private int headerHeight() {
		String t = header.showing ? header.label.text : null;
		return t == null || t.isEmpty() ? 0 : getFontMetrics(or(header.font, font())).getHeight() + 6;
	}

	Rectangle plot() {
		FontMetrics fm = getFontMetrics(font());
		int left = 20, right = 20, top = headerHeight() + 8 + fm.getHeight() / 2;
		// the left edge holds the value labels, or the time labels when inverted
		for (Object[] m : marks(inverted))
			left = Math.max(left, fm.stringWidth((String) m[1]) + 10);
		for (Object[] m : marks(!inverted))
			right = Math.max(right, fm.stringWidth((String) m[1]) / 2 + 6);
		return new Rectangle(left, top, getWidth() - left - right, getHeight() - top - 2 * fm.getHeight() - 14);
	}

	private double[] xr() {
		return new double[] { xAxis.min, xAxis.max };
	}

	// a view's own Y range, or its data's range when min >= max
	static double[] yr(ChartDataView v) {
		double lo = v.y.min, hi = v.y.max;
		if (lo >= hi) {
			lo = Double.MAX_VALUE;
			hi = -lo;
			for (double y : v.s.d[1]) {
				lo = Math.min(lo, y);
				hi = Math.max(hi, y);
			}
			if (lo > hi) {
				lo = 0;
				hi = 1;
			} else if (lo == hi) {
				lo--;
				hi++;
			}
		}
		return new double[] { lo, hi };
	}

	private double sp(boolean time, double[] s) {
		if (time)
			return xAxis.numSp > 0 ? xAxis.numSp : (s[1] - s[0]) / 6;
		double r = (s[1] - s[0]) / 5, p = Math.pow(10, Math.floor(Math.log10(r))), m = r / p;
		return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
	}

	private static Vector<Double> steps(double[] s, double sp) {
		Vector<Double> r = new Vector<>();
		if (sp > 0 && s[1] > s[0]) {
			sp = Math.max(sp, (s[1] - s[0]) / 500);
			double a = Math.ceil(s[0] / sp) * sp;
			for (int k = 0; a + k * sp <= s[1] + sp * 1e-9; k++)
				r.add(a + k * sp);
		}
		return r;
	}

	// {fraction along the axis, label} of the time axis or of the first view's value axis
	private Vector<Object[]> marks(boolean time) {
		Vector<Object[]> r = new Vector<>();
		double[] s = time ? xr() : yr(views.get(0));
		double sp = sp(time, s);
		JCLabelGenerator gen = xAxis.gen;
		for (double v : steps(s, sp))
			r.add(new Object[] { (v - s[0]) / (s[1] - s[0]), time && gen != null ? String.valueOf(gen.makeLabel(v, 0))
					: BigDecimal.valueOf(v).setScale((int) Math.max(0, -Math.floor(Math.log10(sp))), RoundingMode.HALF_UP).toPlainString() });
		return r;
	}

	// fx along the time axis, fy along the value axis (0..1 inside the plot)
	private Point pt(Rectangle p, double fx, double fy) {
		double a = Math.max(-9, Math.min(9, inverted ? fy : fx)), b = Math.max(-9, Math.min(9, inverted ? fx : fy));
		return new Point(p.x + (int) Math.round(a * p.width), p.y + p.height - (int) Math.round(b * p.height));
	}

	// a grid line across the plot, or a tick mark outside it
	private void line(Graphics g, Rectangle p, boolean time, double f, boolean tick) {
		Point a = time ? pt(p, f, 0) : pt(p, 0, f), b = time ? pt(p, f, 1) : pt(p, 1, f);
		if (tick)
			b = time != inverted ? new Point(a.x, a.y + 4) : new Point(a.x - 4, a.y);
		g.drawLine(a.x, a.y, b.x, b.y);
	}

	private void grid(Graphics g, Rectangle p, boolean time, double[] s, JCAxis a) {
		if (!a.grid)
			return;
		g.setColor(or(a.gridColor, Color.gray));
		for (double v : steps(s, a.gridSp > 0 ? a.gridSp : sp(time, s)))
			line(g, p, time, (v - s[0]) / (s[1] - s[0]), false);
	}

	private void series(Graphics g, Rectangle p, ChartDataView v, double[] xr) {
		double[][] d = v.s.d;
		double[] yr = yr(v);
		g.setColor(v.s.style.sym.color);
		Point q = null;
		double qf = 0;
		for (int i = 0; i < d[0].length; i++) {
			double fx = (d[0][i] - xr[0]) / (xr[1] - xr[0]);
			Point a = pt(p, fx, (d[1][i] - yr[0]) / (yr[1] - yr[0]));
			boolean in = fx >= 0 && fx <= 1;
			if (v.type == 2) {
				if (in) {
					Point b = pt(p, fx, 0);
					int e = inverted ? 0 : 2, f = 2 - e;
					g.fillRect(Math.min(a.x, b.x) - e, Math.min(a.y, b.y) - f, Math.abs(a.x - b.x) + 2 * e + 1, Math.abs(a.y - b.y) + 2 * f + 1);
				}
			} else {
				if (q != null && !(qf < 0 && fx < 0 || qf > 1 && fx > 1))
					g.drawLine(q.x, q.y, a.x, a.y);
				if (v.type == 1 && in)
					g.fillRect(a.x - 2, a.y - 2, 5, 5);
			}
			q = a;
			qf = fx;
		}
	}

	private void draw(Graphics g, int w) {
		Font f = font();
		Color bg = or(area.bg, or(getBackground(), Color.white)), fg = or(area.fg, or(getForeground(), Color.black));
		Color pbg = or(area.plot.bg, bg);
		g.setColor(bg);
		g.fillRect(0, 0, w, getHeight());
		int hh = headerHeight();
		if (hh > 0) {
			String t = header.label.text;
			g.setFont(or(header.font, f));
			FontMetrics hm = g.getFontMetrics();
			g.setColor(or(header.bg, bg));
			g.fillRect(0, 0, w, hh);
			g.setColor(or(header.fg, fg));
			g.drawString(t, (w - hm.stringWidth(t)) / 2, hm.getAscent() + 3);
		}
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		Rectangle p = plot();
		if (p.width < 2 || p.height < 2)
			return;
		g.setColor(pbg);
		g.fillRect(p.x, p.y, p.width, p.height);
		ChartDataView[] vs = views.toArray(new ChartDataView[0]);
		double[] xr = xr();
		boolean ok = xr[1] > xr[0];
		grid(g, p, true, xr, xAxis);
		for (ChartDataView v : vs)
			grid(g, p, false, yr(v), v.y);
		Graphics c = g.create();
		c.clipRect(p.x, p.y, p.width + 1, p.height + 1);
		for (ChartDataView v : vs)
			if (ok)
				series(c, p, v, xr);
		c.dispose();
		g.setColor(fg);
		g.drawRect(p.x, p.y, p.width, p.height);
		for (double v : steps(xr, xAxis.tickSp > 0 ? xAxis.tickSp : sp(true, xr)))
			line(g, p, true, (v - xr[0]) / (xr[1] - xr[0]), true);
		for (int t = 0; t < 2; t++)
			for (Object[] m : marks(t == 0)) {
				double q = (Double) m[0];
				String s = (String) m[1];
				Point a = t == 0 ? pt(p, q, 0) : pt(p, 0, q);
				if (t == 1)
					line(g, p, false, q, true);
				if (t == 0 != inverted)
					g.drawString(s, a.x - fm.stringWidth(s) / 2, a.y + 6 + fm.getAscent());
				else
					g.drawString(s, a.x - 6 - fm.stringWidth(s), a.y + fm.getAscent() / 2);
			}
		JCAxisTitle xt = xAxis.title;
		if (xt != null && xt.text != null)
			g.drawString(xt.text, p.x + (p.width - fm.stringWidth(xt.text)) / 2, p.y + p.height + 8 + fm.getHeight() + fm.getAscent());
		for (JCChartLabel l : labels.toArray(new JCChartLabel[0])) {
			if (!ok || !l.shown || l.view == null || l.coord == null || l.text == null)
				continue;
			double[] yr = yr(l.view);
			Point a = pt(p, (l.coord.x - xr[0]) / (xr[1] - xr[0]), (l.coord.y - yr[0]) / (yr[1] - yr[0]));
			// Font tags are stripped rather than applied, and only line breaks are honoured,
			// whereas JClass Chart's label markup switches fonts.
			String[] ls = l.text.replaceAll("\\[FONT=[^\\]]*\\]", "").split("\\[NEWLINE\\]");
			int bw = 0, bh = ls.length * fm.getHeight() + 8;
			for (String s : ls)
				bw = Math.max(bw, fm.stringWidth(s) + 12);
			int lx = a.x + 8 + bw > w ? a.x - 8 - bw : a.x + 8, ly = a.y - 8 - bh < 0 ? a.y + 8 : a.y - 8 - bh;
			g.setColor(pbg);
			g.fillRect(lx, ly, bw, bh);
			g.setColor(or(l.fg, fg));
			for (int k = 0; k < Math.max(1, l.border); k++)
				g.drawRect(lx + k, ly + k, bw - 1 - 2 * k, bh - 1 - 2 * k);
			for (int i = 0; i < ls.length; i++)
				g.drawString(ls[i], lx + 6, ly + 4 + fm.getAscent() + i * fm.getHeight());
		}
	}

	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (e.getID() != MouseEvent.MOUSE_MOVED)
			return;
		for (JCChartLabel l : labels.toArray(new JCChartLabel[0]))
			if (l.dwell && l.shown) {
				l.shown = false;
				repaint();
			}
		EventTrigger t = trigger;
		// SHIFT, CTRL, META, ALT down masks (64..512) shifted onto the trigger's 1, 2, 4, 8
		if (t == null || (e.getModifiersEx() >> 6 & 15) != t.modifiers)
			return;
		Rectangle p = plot();
		double[] xr = xr();
		JCDataIndex r = null;
		double best = Double.MAX_VALUE;
		if (xr[1] > xr[0])
			for (ChartDataView v : views.toArray(new ChartDataView[0])) {
				double[][] d = v.s.d;
				double[] yr = yr(v);
				for (int i = 0; i < d[0].length; i++) {
					double fx = (d[0][i] - xr[0]) / (xr[1] - xr[0]);
					double dist = pt(p, fx, (d[1][i] - yr[0]) / (yr[1] - yr[0])).distance(e.getPoint());
					if (fx >= 0 && fx <= 1 && dist < best) {
						best = dist;
						r = new JCDataIndex(v, 0, i, (int) Math.round(dist));
					}
				}
			}
		JCPickEvent pe = new JCPickEvent(this, r);
		for (JCPickListener l : pickers.toArray(new JCPickListener[0]))
			l.pick(pe);
	}
}
