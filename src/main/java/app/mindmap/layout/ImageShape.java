/*
 * Keeps a picture as a mind-map shape and handles importing it, saving and loading it,
 * snapshotting it, drawing it and exporting it as SVG. Import methods copy a chosen file into the
 * map's media folder, register its name with the document, and store the returned index as resId
 * ("rId<n>") next to the local filePath. Readers (readExtra, parseChildShape) and writers
 * (toObject, writeXml) carry that pair along with an optional formula, table and pencil data.
 * Drawing, onPropsChanged and onFlagsChanged all resolve the file from resId and rebuild the root
 * matrix, adding a rotation when the parent topic uses sector layout.
 */
package app.mindmap.layout;

import app.mindmap.doc.layout.BackgroundController;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;

import com.melnoro.edbean.edobject.Enum.LayoutMode;
import com.melnoro.edbean.kiwi.KWObject;
import com.melnoro.edbean.kiwi.Table;

import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.TextUtil;
import app.file.FileHelper;
import app.file2.util.MapFileUtils;
import app.edit.command.ActionManager;
import app.edit.command.TextRunState;
import app.sector.geom.ScreenScale;
import app.format.types.ElementId;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 图片
 */
public class ImageShape extends DiagramShape implements Cloneable {

	/**
	 * Upper-case format name produced by toFormatName, or the raw suffix read back from a saved
	 * map; toFileExtension turns it back into a file extension when exported image names are
	 * built.
	 */
	public String imageFormat = "";

	public String getFormula() {
		return formula;
	}

	/**
	 * An empty formula means none (see hasFormula); when set it is saved as a MathMml element in
	 * XML and as the Kiwi formula field.
	 */
	public String formula;

	/**
	 * Always of the form "rId" plus the index the document returned from addResource;
	 * resolveRelation turns it back into a path.
	 */
	public String resId = "";
	/**
	 * Local path of the image file; getResolvedPath may overwrite it with the converted path it
	 * computes.
	 */
	public String filePath = "";
	/**
	 * Created with the tag "HDPencilData" or "iOSPencilData", matching the XML element or Kiwi
	 * index it was read from.
	 */
	public ImageRef pencilData;
	public TableModel table;

	/**
	 * Registers only the file name with the document and keeps the full path; a missing file
	 * leaves both resId and filePath unchanged.
	 */
	public void attachFile(BackgroundController document, String path) {
		File file = new File(path);
		if (!file.exists())
			return;
		// For example, an addResource result of 3 gives resId "rId3".
		resId = "rId" + document.addResource(file.getName());
		this.filePath = path;
	}

	public boolean hasFormula() {
		return !TextUtils.isEmpty(formula);
	}

	public boolean hasPencilData() {
		return pencilData != null;
	}

	public boolean hasValidPencilData() {
		return pencilData != null && pencilData.isHDPencilData();
	}

	public boolean hasTable() {
		return table != null;
	}

	/**
	 * Runs only the parent's Kiwi writer, so the size, resource index, table, pencil data and
	 * formula written by this class's toObject are left out.
	 */
	public void writeBaseKiwi(BackgroundController document, KWObject object, int flags) {
		super.toObject(document, object, flags);
	}

	/**
	 * New pictures start as 12 by 12 with no fill, no line fill and shadow mode 0, tagged as an
	 * image shape with PNG as the format and an empty formula.
	 */
	public ImageShape(Context context) {
		super(context);

		shapeType = ElementId.ID4_Image;

		imageFormat = "PNG";
		formula = "";
		style.fill.clear();
		style.line.clearFill();
		style.shadow.setMode(0);
		setWidth(12);
		setHeight(12);
		// Capacity of one fits draw, which empties the cache before recording a new picture.
		pictureCache = new HashMap<>(1);
	}

	/**
	 * Takes the resource index from the Kiwi object and adopts it only when the document's
	 * relationships hold that key; otherwise resId and filePath keep their values.
	 */
	public void loadResIdx(BackgroundController document, KWObject object) {
		if (object._getResIdx() != null) {
			int resIdx = (int) object.getResIdx();
			if (document.getResources().getRelationships().indexOfKey(resIdx) >= 0) {
				resId = "rId" + resIdx;
				filePath = document.getResources().getRelationships().get(resIdx);
			}
		}
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * 导入普通图片（不进行等比放大)
	 */
	public void importImage(String filepath, String filetype) {
		// Copies the source into the media folder under a time-stamped name, registers it, then
		// sizes the shape to a quarter of the pixel size with no upper limit.
		File fromFile = new File(filepath);
		BackgroundController currentDoc = document.getDocumentModel();
		if (!fromFile.exists() || currentDoc == null)
			return;
		// 找到图片类型
		imageFormat = toFormatName(filetype);
		// 生成目标文件
		String dstPath = MapFileUtils.getMediaDir(document.getDocumentModel().getCloudFile());
		File dstDir = new File(dstPath);
		if (!dstDir.exists()) {
			if (!dstDir.mkdirs())
				return;
		}
		// The current time in milliseconds is the new file name, so the file keeps the caller's
		// extension but not its original name.
		filePath = dstPath + System.currentTimeMillis() + "." + filetype;
		FileHelper.copyFileSilently(filepath, filePath);
		File file = new File(filePath);
		if (!file.exists())
			return;
		// 进行添加
		resId = "rId" + currentDoc.addResource(file.getName());
		final int[] widthAndHeight = new int[2];
		BitmapUtils.getImageSize(filePath, widthAndHeight);
		// 进行约束
		setWidth(widthAndHeight[0] / 4.0f);
		setHeight(widthAndHeight[1] / 4.0f);
		// The matrix is refreshed before the bounds because updateBounds maps the shape's box
		// through the root matrix.
		updateMatrix();
		updateBounds(false);
	}

	/**
	 * Same copy and registration steps as importImage, but the shape keeps the pixel size when it
	 * is under 260 by 200 and is otherwise fitted inside that box.
	 */
	public void importScaledImage(String filepath, String filetype) {
		File fromFile = new File(filepath);
		BackgroundController currentDoc = document.getDocumentModel();
		if (!fromFile.exists() || currentDoc == null)
			return;
		// 找到图片类型
		imageFormat = toFormatName(filetype);
		// 生成目标文件
		String dstPath = MapFileUtils.getMediaDir(document.getDocumentModel().getCloudFile());
		File dstDir = new File(dstPath);
		if (!dstDir.exists()) {
			if (!dstDir.mkdirs())
				return;
		}
		filePath = dstPath + System.currentTimeMillis() + "." + filetype;
		FileHelper.copyFileSilently(filepath, filePath);
		File file = new File(filePath);
		if (!file.exists())
			return;
		// 进行添加
		resId = "rId" + currentDoc.addResource(file.getName());
		final int[] widthAndHeight = new int[2];
		BitmapUtils.getImageSize(filePath, widthAndHeight);
		// 进行约束
		setWidth(Math.min(widthAndHeight[0], 260));
		setHeight(Math.min(widthAndHeight[1], 200));

		if (widthAndHeight[0] < 260 && widthAndHeight[1] < 200) {

		} else {
			// Each ratio is clamped size over pixel size and the smaller one is applied to both
			// sides; for a 520 by 300 image the ratios are 0.5 and about 0.67, so the shape
			// becomes 260 by 150.
			float scaleWidth = getWidth()/widthAndHeight[0];
			float scaleHeight = getHeight()/widthAndHeight[1];
			float targetWidth ;
			float targetHeight ;
			if (scaleWidth < scaleHeight) {
				targetWidth = scaleWidth*widthAndHeight[0];
				targetHeight = scaleWidth*widthAndHeight[1];
			} else {
				targetWidth = scaleHeight*widthAndHeight[0];
				targetHeight = scaleHeight*widthAndHeight[1];
			}
			setWidth(targetWidth);
			setHeight(targetHeight);
		}
		updateMatrix();
		updateBounds(false);
	}

	/**
	 * 从文件中导入图片
	 */
	public void importImageFromFile(String filepath, String filetype) {
		// Unlike the other import methods, the copy keeps the source's base name with the given
		// extension, so importing "photo.jpeg" as "jpg" targets "photo.jpg" in the media folder.
		File fromFile = new File(filepath);
		if (!fromFile.exists())
			return;
		// 找到图片类型
		imageFormat = toFormatName(filetype);
		// 生成目标文件
		BackgroundController document = this.document.getDocumentModel();
		String dstPath = MapFileUtils.getMediaDir(document.getCloudFile());
		File dstDir = new File(dstPath);
		if (!dstDir.exists()) {
			if (!dstDir.mkdirs())
				return;
		}
		//修改路径  取文件名去后缀
		String fileName = fromFile.getName();
		int index = fileName.lastIndexOf(".");
		if(index>=0){
			fileName=fileName.substring(0,index);
		}
		filePath = dstPath + fileName + "." + filetype;
		File file = new File(filePath);
		// When a file of that name already exists in the media folder it is reused as is: nothing
		// is copied and resId is not changed.
		if (!file.exists()) {
			FileHelper.copyFileSilently(filepath, filePath);
			document = this.document.getDocumentModel();
			if (file.exists() && document != null) {
				// 进行添加
				resId = "rId" + document.addResource(file.getName());
			}
		}
		final int[] widthAndHeight = new int[2];
		BitmapUtils.getImageSize(filePath, widthAndHeight);
		// 进行约束
		setWidth(Math.min(widthAndHeight[0], 260));
		setHeight(Math.min(widthAndHeight[1], 200));

		if (widthAndHeight[0] < 260 && widthAndHeight[1] < 200) {

		} else {
			float scaleWidth = getWidth()/widthAndHeight[0];
			float scaleHeight = getHeight()/widthAndHeight[1];
			float targetWidth ;
			float targetHeight ;
			if (scaleWidth < scaleHeight) {
				targetWidth = scaleWidth*widthAndHeight[0];
				targetHeight = scaleWidth*widthAndHeight[1];
			} else {
				targetWidth = scaleHeight*widthAndHeight[0];
				targetHeight = scaleHeight*widthAndHeight[1];
			}
			setWidth(targetWidth);
			setHeight(targetHeight);
		}
		updateMatrix();
		updateBounds(false);
	}

	/**
	 * Maps an extension, case-insensitively, to a format name: "jpg" gives "JPG", "pgm" and "pbm"
	 * both give "PPM", and anything unlisted such as "webp" falls back to "PNG".
	 */
	public String toFormatName(String s) {
		s = s.toLowerCase();
		if (s.equalsIgnoreCase("bmp")) {
			return "BMP";
		} else if (s.equalsIgnoreCase("jpg")) {
			return "JPG";
		} else if (s.equalsIgnoreCase("jpeg")) {
			return "JPEG";
		} else if (s.equalsIgnoreCase("ppm") || s.equalsIgnoreCase("pgm") || s.equalsIgnoreCase("pbm")) {
			return "PPM";
		} else if (s.equalsIgnoreCase("xbm")) {
			return "XBM";
		} else if (s.equalsIgnoreCase("xpm")) {
			return "XPM";
		} else if (s.equalsIgnoreCase("tif")) {
			return "TIF";
		} else if (s.equalsIgnoreCase("tiff")) {
			return "TIFF";
		} else if (s.equalsIgnoreCase("ico")) {
			return "ICO";
		} else if (s.equalsIgnoreCase("svg")) {
			return "SVG";
		} else {
			return "PNG";
		}
	}

	/**
	 * 导入pencil图片
	 */
	public void importPencilImage(String filepath, String filetype, String pencilData) {
		// Needs both the image and the pencil data file to exist and the document to have a cloud
		// file; the image is registered through attachFile without being copied.
		File fromFile = new File(filepath);
		File pencilDataFile = new File(pencilData);
		BackgroundController doc = document.getDocumentModel();
		if (!fromFile.exists() || !pencilDataFile.exists() || doc == null || doc.getCloudFile() == null)
			return;
		imageFormat = toFormatName(filetype);
		//进行添加
		attachFile(doc, filepath);

		// An existing HD pencil reference is reused and only given a new source; other or absent
		// pencil data is replaced with a fresh HD reference.
		if (!hasValidPencilData())
			this.pencilData = new ImageRef("HDPencilData");

		this.pencilData.setSourcePath(doc, pencilData);

		final int[] widthAndHeight = new int[2];
		BitmapUtils.getImageSize(filePath, widthAndHeight);
		// 进行约束
		float scaleWidth = 260.0f/widthAndHeight[0];
		float scaleHeight = 200.0f/widthAndHeight[1];
		float targetWidth ;
		float targetHeight ;
		if (scaleWidth < scaleHeight) {
			targetWidth = scaleWidth*widthAndHeight[0];
			targetHeight = scaleWidth*widthAndHeight[1];
		} else {
			targetWidth = scaleHeight*widthAndHeight[0];
			targetHeight = scaleHeight*widthAndHeight[1];
		}
		setWidth(targetWidth);
		setHeight(targetHeight);
		updateMatrix();
		updateBounds(false);

	}

	/**
	 * When handleTouch accepts the start point the move ends here; otherwise the change is
	 * reported with code 2 and the base move runs, but only when the parent is the document
	 * itself.
	 */
	@Override
	public void finishMove(PointF startPoint, PointF endPoint) {
		if (document == null)
			return;
		if (!handleTouch(startPoint)) {
			Shape parent = getParent();
			if (document != parent)
				return;
			ActionManager.notifyShapeChanged(this, 2);
			super.finishMove(startPoint, endPoint);
		}
	}

	/**
	 * 读取性质
	 */
	@Override
	public void readExtra(BackgroundController document, KWObject object, int flags, ElementId parent) {
		// Reads only the fields present in the Kiwi object, so absent ones keep their current
		// values.
		if (object._getWidth() != null)
			setWidth(object.getWidth());
		if (object._getHeight() != null)
			setHeight(object.getHeight());
		if (object.getFormula() != null)
			formula = object.getFormula();
		if (object.getSuffix() != null) {
			imageFormat = object.getSuffix();
		}
		if (object.getTable() != null) {
			table = new TableModel(0, 0);
			table.fromTable(object.getTable());
		}
		if (object._getHDDataIdx() != null) {
			int index = (int) object.getHDDataIdx();
			pencilData = new ImageRef("HDPencilData");
			pencilData.restoreFromId(document, index);
		}
		// If both pencil indexes are present, the iOS one is read last and replaces the HD
		// reference.
		if (object._getIOSDataIdx() != null) {
			int index = (int) object.getIOSDataIdx();
			pencilData = new ImageRef("iOSPencilData");
			pencilData.restoreFromId(document, index);
		}
		// The resource index is read after the other fields, and the parent's reader runs last.
		loadResIdx(document, object);
		super.readExtra(document, object, flags, parent);
	}

	/**
	 * 读取xml时读取子标签
	 * 
	 * @return 处理是否成功
	 */
	@Override
	public boolean parseChildShape(XmlPullParser parser, String endTag, int flags) {
		// Walks parser events until the end tag named endTag; it returns true there and false if
		// the parser throws.
		try {
			while (true) {
				boolean skip = true;
				// The end tag check comes first, so a closing tag of the shape's own element stops
				// the loop before any child handling.
				if (parser.getEventType() == XmlPullParser.END_TAG && endTag.equals(parser.getName()))
					return true;
				else if (XmlPullParser.START_TAG == parser.getEventType()) {
					if (parser.getName() == null) {
						// nothing
					} else if ("Data".equals(parser.getName())) {
						for (int idx = 0; idx < parser.getAttributeCount(); ++idx) {
							// "Res" is looked up in the document's relation targets, so filePath
							// becomes whatever that map holds for the id.
							if ("Res".equals(parser.getAttributeName(idx))) {
								resId = parser.getAttributeValue(idx);
								if (!TextUtils.isEmpty(resId)) {
									if (this.document != null)
										this.filePath = this.document.getDocumentModel().getRelationTargets().get(resId);
								}
							} else if ("ResPath".equals(parser.getAttributeName(idx))) {
								String resPath = parser.getAttributeValue(idx);
								// A ResPath is taken only when its canonical path lies inside the
								// public folder; other values are skipped and the next attribute
								// is read.
								if (!isInPublicDir(resPath))
									continue;
								filePath = resPath;
								if (this.document != null) {
									//复制一份到云documents/media中
									String sourceName = new File(filePath).getName();
									int index = sourceName.lastIndexOf(".");
									String suffix = sourceName.substring(index);
									String dstImageFile = MapFileUtils.getMediaDir(this.document.getDocumentModel().getCloudFile()) +
											System.currentTimeMillis() + suffix;
									FileHelper.copyFileSilently(filePath, dstImageFile);
									filePath = dstImageFile;

									int relCounter = this.document.getDocumentModel().addRelation(filePath, 1);
									resId = "rId" + relCounter;
								}
							}
						}
					} else if ("MathMml".equals(parser.getName())) {
						for (int idx = 0; idx < parser.getAttributeCount(); ++idx) {
							if ("Suffix".equals(parser.getAttributeName(idx))) {
								String suffix = parser.getAttributeValue(idx);
								if (!TextUtils.isEmpty(suffix)) {
									imageFormat = suffix;
								}
							}
						}
						// nextText reads the element's text as the formula and leaves the parser
						// on the MathMml end tag, which the skip step below then passes.
						formula = parser.nextText();
					} else if ("Table".equals(parser.getName())) {
						table = new TableModel(0, 0);
						table.readXml(parser);
						// The shape takes the table's width and height once the table has been
						// read.
						width.setValue(table.getWidth());
						height.setValue(table.getHeight());
					} else if ("HDPencilData".equals(parser.getName()) || "iOSPencilData".equals(parser.getName())) {
						pencilData = new ImageRef(parser.getName());
						pencilData.parseFromXml(this.document.getDocumentModel(), parser, getContext());
					} else {
						// Unknown tags go to the parent's parser; when it reports success, skip
						// stays false and this loop does not advance the parser again.
						skip = !super.parseChildShape(parser, parser.getName(), flags);
					}

				}

				if (skip) {
					parser.next();
				}
			}
		} catch (XmlPullParserException | IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Both paths are made canonical, which resolves ".." parts and links, before comparing.
	 */
	private static boolean isInPublicDir(String path) {
		if (TextUtils.isEmpty(path))
			return false;
		try {
			String base = new File(FileUtils.getPublicDir()).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is added so that a sibling folder sharing the prefix does not match:
			// with base "/pub", "/pub/a.png" passes but "/pub2/a.png" does not.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	// 对于当前图片文本段需要保存:名字、文件路径、数据
	@Override
	public void saveState(TextRunState state) {
		// With bit 2 of state.kind set, four strings go into spans and two numbers into spanSizes;
		// paintShape must read them back in this exact order.
		if (state == null)
			return;
		super.saveState(state);

		if ((state.kind & 2) > 0) {
			state.spans.add(new SpannableString(formula));
			state.spans.add(new SpannableString(resId));
			state.spans.add(new SpannableString(filePath));
			state.spans.add(new SpannableString(imageFormat));
			state.spanSizes.add(getWidth());
			state.spanSizes.add(getHeight());
		}
	}

	// 写xml
	@Override
	public void writeXml(XmlElement parent, int flags) {
		// Writes nothing beyond the parent's element when the resolved path is empty or the file
		// is missing, so the formula, table and pencil data are also skipped then.
		super.writeXml(parent, flags);

		String sourcePath = getResolvedPath(document.getDocumentModel());
		if (TextUtils.isEmpty(sourcePath))
			return;
		File file2 = new File(sourcePath);
		if (!file2.exists())
			return;

		String format;
		// With flag 0x20000 the image is copied to the public folder under a time-stamped name and
		// referenced by its full path as ResPath, which parseChildShape accepts only from that
		// folder.
		if ((flags & 0x20000) != 0) {
			// 缓存到公共目录
			format = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
			String destImageName = System.currentTimeMillis() + "." + format;
			String destImagePath = FileUtils.getPublicDir() + destImageName;
			FileUtils.copyFile(sourcePath, destImagePath);
			XmlElement xmlElement1 = XmlElement.createTagged("Data");
			parent.addChild(xmlElement1);
			xmlElement1.setAttrString("ResPath", destImagePath);
		} else if ((flags & 0x200000) != 0) {
			// With flag 0x200000 the id comes from the document's relation counter, and the
			// relationship target is the file name prefixed with "../media/image".
			String id = "rId" + document.getDocumentModel().getRelCounter();
			XmlElement xmlElement1 =  XmlElement.createTagged("Data");
			parent.addChild(xmlElement1);
			xmlElement1.setAttrString("Res", id);
			if (document.getDocumentModel().getRelationships() != null) {
				XmlElement xmlElement2 = XmlElement.createTagged("Relationship");
				document.getDocumentModel().getRelationships().addChild(xmlElement2);
				xmlElement2.setAttrString("Id", id);

				int index = sourcePath.lastIndexOf(File.separator);
				String targetImageName = sourcePath.substring(index + 1);
				format = targetImageName.substring(targetImageName.lastIndexOf(".") + 1);

				// Example: a source named "a.png" gives the target "../media/imagea.png".
				xmlElement2.setAttrString("Target", "../media/image" + targetImageName);
			} else {
				format = "";
			}
			// The counter is advanced after each use so that the next image gets a different id.
			document.getDocumentModel().nextRelId();
		} else {
			// Otherwise the file is mapped under the current resId, queued as a pending file, and
			// referenced through a new relationship to "../media/" plus its name.
			format = sourcePath.substring(sourcePath.lastIndexOf(".") + 1);
			document.getDocumentModel().getRelationTargets().put(resId, sourcePath);
			// 加入待加入云端
			document.getDocumentModel().addPendingFile(file2.getName());

			String id = "rId" + document.getDocumentModel().getRelCounter();
			XmlElement xmlElement1 = XmlElement.createTagged("Data");
			parent.addChild(xmlElement1);
			xmlElement1.setAttrString("Res", id);
			if (document.getDocumentModel().getRelationships() != null) {
				XmlElement xmlElement2 = XmlElement.createTagged("Relationship");
				document.getDocumentModel().getRelationships().addChild(xmlElement2);
				xmlElement2.setAttrString("Id", id);
				xmlElement2.setAttrString("Target", "../media/" + file2.getName());
			}
			document.getDocumentModel().nextRelId();
		}

		if (hasPencilData()) {
			pencilData.writeToXml(document.getDocumentModel(), getContext(), parent, flags);
		}

		if (!TextUtils.isEmpty(formula)) {
			XmlElement xmlElement1 = XmlElement.createTagged("MathMml");
			parent.addChild(xmlElement1);
			// Every branch above sets format from the file extension, and toFormatName normalizes
			// it for the Suffix attribute.
			xmlElement1.setAttrString("Suffix", toFormatName(format));
			xmlElement1.text = formula;
		}

		if (hasTable()) {
			table.writeXml(parent);
		}
	}

	/**
	 * Writes only the parent's XML, without the image data, pencil data, formula or table.
	 */
	public void writeBaseXml(XmlElement parent, int flags) {
		super.writeXml(parent, flags);
	}

	@Override
	public void toObject(BackgroundController document, KWObject object, int flags) {
		// Width and height are written before the file checks, so they are kept even when the
		// image file cannot be found.
		super.toObject(document, object, flags);
		object.setWidth(getWidth());
		object.setHeight(getHeight());

		final String sourcePath = getResolvedPath(document);
		if (TextUtils.isEmpty(sourcePath)) {
			return;
		}

		File file = new File(sourcePath);
		if (!file.exists())
			return;

		// The table and pencil data are written only when the image file exists, because the early
		// returns above come first.
		if (table != null) {
			Table table = new Table();
			this.table.toTable(table);
			object.setTable(table);
		}

		if (pencilData != null) {
			pencilData.applyDataIndex(document, object, flags);
		}

		// The resource index is stored unless flag 0x20000 is set; the relation target and pending
		// file are added only when neither 0x20000 nor 0x200000 is set.
		if ((flags & 0x20000) == 0) {
			if ((flags & 0x200000) == 0) {
				document.getRelationTargets().put(resId, sourcePath);
				document.addPendingFile(file.getName());
			}
			int index = document.addResource(file.getName());

			object.setResIdx(index);
		}

		if (!TextUtils.isEmpty(formula)) {
			// The suffix saved with a formula is the raw file extension, read back into
			// imageFormat by readExtra.
			object.setSuffix(sourcePath.substring(sourcePath.lastIndexOf(".") + 1));
			object.setFormula(formula);
		}
	}

	/**
	 * Adds an SVG use or image node for the picture to graphics, with a transform derived from the
	 * root or shape matrix and, in sector layout, a rotation.
	 */
	@Override
	public void onPropsChanged(DomNode graphics, DomNode defaultProps, int flags) {
		DecimalFormat formatter = TextUtil.getEnglishDecimalFormat("0.#");
		DecimalFormat integerFormatter = TextUtil.getEnglishDecimalFormat("0.#");
		BackgroundController page = document.getDocumentModel();
		// resId is resolved through the page; no page, no path or a file that does not decode
		// means nothing is added.
		String resolvePath = page != null ? page.resolveRelation(resId) : "";
		if (TextUtils.isEmpty(resolvePath))
			return;

		Bitmap bitmap = BitmapUtils.decodeFile(resolvePath);
		if (bitmap == null)
			return;

		DomNode use = DomNode.newNodeWithTag("use");
		graphics.addChild(use);

		float[] returnedAngle = new float[1];
		float diff = 0.0f;
		float[] matrixvalues = null;
		// In sector layout the angle comes back through returnedAngle; for a shallow topic a
		// nonzero difference allocates matrixvalues, which is what makes the rotated matrix be
		// built below.
		Topic listener = (parent != null) ? parent.asListener() : null;
		if (listener != null && listener.getLayout() == LayoutMode.OLyt_Sector) {
			diff = listener.computeSectorAngle(returnedAngle, false, new PointF());
			if (listener.getAncestorDepth(false) < LayoutConstants.DEFAULT_STEP) {
				if (Math.abs(diff) > 0.01) {
					diff = returnedAngle[0];
					matrixvalues = new float[9];
				}
			} else {
				diff = returnedAngle[0];
			}
		}
		// Shapes outside a page use the root matrix moved so the area's bounds start at the
		// margin; shapes in a page use their own matrix.
		Matrix newMatrix = new Matrix();
		if (!isInPage()) {
			getRootMatrix(newMatrix);
			RectF boundValues = document.getBoundsFor(64);
			newMatrix.postTranslate(-boundValues.left + ConnectorPainter.margin, -boundValues.top + ConnectorPainter.margin);
		} else
			newMatrix.set(matrix);

		// The rebuilt matrix rotates about the origin, then reapplies only the old x and y scale
		// and translation, so any old skew is dropped.
		if (matrixvalues != null) {
			newMatrix.getValues(matrixvalues);
			newMatrix.reset();
			newMatrix.postRotate(diff);
			newMatrix.postScale(matrixvalues[0], matrixvalues[4]);
			newMatrix.postTranslate(matrixvalues[2], matrixvalues[5]);
		}

		float[] values = new float[9];
		newMatrix.getValues(values);
		String matrix;
		// Android's matrix value order is scale x, skew x, translate x, skew y, scale y, translate
		// y; the SVG matrix takes scale x, skew y, skew x, scale y, translate x, translate y,
		// hence the order of values below. With no scale, skew or rotation a plain translate is
		// written.
		if (values[0] == 1.0f && values[1] == 0.0f && values[3] == 0.0f && values[4] == 1.0f)
			matrix = TextUtil.formatEnglish("translate(%s,%s)", formatter.format(values[2]),
					formatter.format(values[5]));
		else
			matrix = TextUtil.formatEnglish("matrix(%s,%s,%s,%s,%s,%s)", formatter.format(values[0]), formatter.format(values[3]),
					formatter.format(values[1]), formatter.format(values[4]), integerFormatter.format(values[2]),
					integerFormatter.format(values[5]));
		if (!TextUtils.isEmpty(matrix))
			use.setIdAttribute("transform", matrix);
		// The bitmap's longer side is capped at the largest of 1000 and the shape's rounded sides:
		// a 4000 by 2000 bitmap on a 300 by 200 shape is cut to 1000 by 500, using integer math.
		int max = Math.max(Math.max(1000, Math.round(getWidthValue())), Math.round(getHeightValue()));
		if ((bitmap.getWidth() > max) || (bitmap.getHeight() > max)) {
			int width, height;
			if (bitmap.getWidth() > bitmap.getHeight()) {
				width = max;
				height = bitmap.getHeight() * max / bitmap.getWidth();
			} else {
				height = max;
				width = bitmap.getWidth() * max / bitmap.getHeight();
			}

			bitmap = BitmapUtils.scale(bitmap, width, height);
		}
		String width = String.valueOf(Math.round(getWidthValue()));
		String height = String.valueOf(Math.round(getHeightValue()));
		use.setIdAttribute("x", String.valueOf(0));
		use.setIdAttribute("y", String.valueOf(0));
		use.setIdAttribute("width", width);
		use.setIdAttribute("height", height);
		String symbolID = TextUtil.formatEnglish("image%d", ConnectorPainter.imageCounter);
		// In raster fallback mode the PNG bytes are embedded as base64 in a symbol, and the use
		// node points at it by its id; the counter is advanced after that id is formatted.
		if (ConnectorPainter.useRasterFallback) {
			ConnectorPainter.imageCounter++;
			use.setIdAttribute("xlink:href", "#" + symbolID);
			DomNode symbol = DomNode.newNodeWithTag("symbol");
			graphics.addChild(symbol);
			symbol.setIdAttribute("id", symbolID);
			DomNode image = DomNode.newNodeWithTag("image");
			symbol.addChild(image);
			byte[] data = BitmapUtils.toPngBytes(bitmap);
			image.setIdAttribute("xlink:href", "data:image/png;base64," + Base64.encodeToString(data, Base64.DEFAULT));
			image.setIdAttribute("width", "100%");
			image.setIdAttribute("height", "100%");
			image.setIdAttribute("preserveAspectRatio", "none");
		} else {
			// Otherwise the href is cached by the bitmap's hash code and size, so a matching key
			// reuses the earlier file name instead of taking a new number.
			String key = TextUtil.formatEnglish("image%swidth%sheight%s", String.valueOf(bitmap.hashCode()), bitmap.getWidth(),
					bitmap.getHeight());
			String href;
			if (ConnectorPainter.gradientIdCache.containsKey(key))
				href = ConnectorPainter.gradientIdCache.get(key);
			else {
				String filename = TextUtil.formatEnglish("image%s.%s", String.valueOf(ConnectorPainter.imageCounter++),
						toFileExtension(imageFormat));
				href = ConnectorPainter.defaultPrefix + filename;
				ConnectorPainter.gradientIdCache.put(key, href);
			}
			use.setTagName("image");
			use.setIdAttribute("x", String.valueOf(0));
			use.setIdAttribute("y", String.valueOf(0));
			use.setIdAttribute("width", width);
			use.setIdAttribute("height", height);
			use.setIdAttribute("preserveAspectRatio", "none");
			use.setIdAttribute("xlink:href", href);
		}
	}

	/**
	 * Bit 4 of flags decides the file: when clear the image file is copied and given a new
	 * resource, when set the copy shares resId and filePath with this shape.
	 */
	@Override
	public ImageShape copyShape(int flags) {
		Shape baseClone = super.copyShape(flags);
		if (baseClone == null)
			return null;
		ImageShape clone = baseClone.asFlags();
		if (clone == null)
			return null;

		clone.imageFormat = imageFormat;
		clone.formula = formula;
		if (hasTable()) {
			clone.table = table.copy();
		}

		if (hasPencilData()) {
			clone.pencilData = pencilData.copy(document.getDocumentModel(), pencilData, flags);
		}

		// A shape missing either resId or filePath is copied with neither.
		if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(filePath)) {
			// empty Image
		} else if ((flags & 4) == 0) {
			duplicateImageFile(this, clone);
		} else {
			clone.resId = resId;
			clone.filePath = filePath;
		}

		return clone;
	}

	/**
	 * Draws from a recorded Picture of the decoded bitmap at the shape's size, then places it with
	 * the root matrix, the view matrix and any sector rotation.
	 */
	@Override
	public void draw(Canvas canvas, int flags) {

		if (!canDraw(flags))
			return;

		final String path = getCachedBitmapPath();
		// The key joins path, width and height, so a resize or a new cached file makes a new
		// recording; the cache is emptied first, so it holds at most one picture.
		Picture picture = pictureCache.get(path + getWidth() + getHeight());
		if (picture == null) {
			pictureCache.clear();

			picture = new Picture();
			// The recording is sized by truncated width and height, while drawBounds below uses
			// rounded values.
			Canvas pictureCanvas = picture.beginRecording((int) getWidth(), (int) getHeight());
			Bitmap bitmap = BitmapUtils.decodeFile(path);
			if (bitmap == null)
				return;

			FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
			paint.setAntiAlias(true);
			if (isFlagged())
				paint.setAlpha(80);

			pictureCanvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), paint);
			paint.recycle();

			picture.endRecording();
			pictureCache.put(path + getWidth() + getHeight(), picture);
		}
		int widthint = Math.round(getWidth());
		int heightint = Math.round(getHeight());
		drawBounds.set(0, 0, widthint, heightint);
		Matrix matrix = new Matrix();
		getRootMatrix(matrix);

		if (!document.viewMatrix.isIdentity())
			matrix.postConcat(document.getViewMatrix());

		float diff = 0.0f; // 角度变化量（带方向）
		Topic listener = (parent != null) ? parent.asListener() : null;
		if (listener != null && listener.getLayout() == LayoutMode.OLyt_Sector) {
			float[] returnedAngle = new float[1];
			diff = listener.computeSectorAngle(returnedAngle, false, new PointF());
			// The angle is changed only beyond one degree: -120 becomes 60, 135 becomes -45 and
			// 200 becomes 380, and the picture is rotated about its own centre.
			if (Math.abs(returnedAngle[0]) > 1.0f) {
				diff = returnedAngle[0];
				if (diff >= -180.0f && diff <= -90.0f || diff >= 180.0f)
					diff += 180.0f;
				else if (diff < 180.0f && diff > 90.0f)
					diff -= 180.0f;
				float[] matrixvalues = new float[9];
				matrix.getValues(matrixvalues);
				matrix.reset();
				matrix.postRotate(diff, getWidth() / 2.0f, getHeight() / 2.0f);
				matrix.postScale(matrixvalues[0], matrixvalues[4]);
				matrix.postTranslate(matrixvalues[2], matrixvalues[5]);
			}
		}

		FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
		paint.setAntiAlias(true);
		if (isFlagged())
			paint.setAlpha(80);
		// The matrix is applied to a saved canvas and restored afterwards, so it does not affect
		// later drawing.
		canvas.save();
		canvas.concat(matrix);
		canvas.drawPicture(picture, drawBounds);
		canvas.restore();
		paint.recycle();
	}

	/** A picture inside a topic sits in the topic's frame: its bounds are its box taken onto the page. */
	@Override
	public void updateBounds(boolean deep) {
		super.updateBounds(deep);
		if (isInPage()) {
			Matrix matrix = new Matrix();
			getRootMatrix(matrix);
			bounds.set(0, 0, getWidth(), getHeight());
			matrix.mapRect(bounds);
		}
	}

	/**
	 * 导入默认图片(给指定最大尺寸)
	 */
	public void importImageDefault(String filepath, String filetype) {
		// Uses the same fitted sizing as importScaledImage.
		importScaledImage(filepath, filetype);
	}

	/**
	 * Adds an SVG image node to props for the picture, placing it with the root matrix and sector
	 * rotation, and stretching it when the file's aspect ratio differs from the shape's.
	 */
	@Override
	public void onFlagsChanged(int oldFlags) {
		// When the old flags did not allow drawing, the pair of this id and the parent's id is
		// recorded in removedIds and nothing else is written.
		if (!canDraw(oldFlags)) {
			document.removedIds.append(getId(), parent.getId());
			return;
		}

		BackgroundController document2 = document.getDocumentModel();
		// An empty filePath is filled from resId; with still no path and no table the method stops
		// here.
		if (TextUtils.isEmpty(filePath)) {
			filePath = document2 != null ? document2.resolveRelation(resId) : "";
		}
		if (TextUtils.isEmpty(filePath) && !hasTable())
			return;
		Matrix matrix = new Matrix();
		getRootMatrix(matrix);
		float[] matrixValues = new float[9];
		matrix.getValues(matrixValues);
		Topic listener = (parent != null) ? parent.asListener() : null;
		if (listener != null && listener.getLayout() == LayoutMode.OLyt_Sector) {
			float[] returnedAngle = new float[1];
			listener.computeSectorAngle(returnedAngle, false, new PointF());
			if (Math.abs(returnedAngle[0]) > 0.01) {
				// Angles from -180 to -90 gain half a turn and angles of 180 or more lose half a
				// turn; for example -135 becomes 45 and 200 becomes 20.
				if (returnedAngle[0] <= -90.0f && returnedAngle[0] >= -180.0f) {
					returnedAngle[0] += 180.0F;
				} else if (returnedAngle[0] >= 180.0f) {
					returnedAngle[0] -= 180.0f;
				}
				matrix.getValues(matrixValues);
				matrix.reset();
				matrix.postRotate(returnedAngle[0], getWidth() / 2.0f, getHeight() / 2.0f);
				matrix.postScale(matrixValues[0], matrixValues[4]);
				matrix.postTranslate(matrixValues[2], matrixValues[5]);
				matrix.getValues(matrixValues);
			}
		}
		DomNode imageNode = DomNode.newNodeWithTag("image");
		if (isFlagged()) {
			imageNode.setAttribute("opacity", "0.3");
		}
		int[] widthAndHeight = new int[2];
		BitmapUtils.getImageSize(filePath, widthAndHeight);
		// The full placement goes on props, so the image node's own transform below starts from
		// identity.
		props.setAttribute("transform", "matrix(" + matrixValues[0] + " " + matrixValues[3] + " " + matrixValues[1]
				+ " " + matrixValues[4] + " " + matrixValues[2] + " " + matrixValues[5] + ")");
		matrixValues[0] = 1.0f;
		matrixValues[1] = 0.0f;
		matrixValues[2] = 0.0f;
		matrixValues[3] = 0.0f;
		matrixValues[4] = 1.0f;
		matrixValues[5] = 0.0f;
		// Stretching applies only when the pixel size is known and both sides differ from the
		// shape's by more than 0.1.
		if (widthAndHeight[0] > 0 && widthAndHeight[1] > 0 && Math.abs(widthAndHeight[0] - getWidth()) > 0.1f
				&& Math.abs(widthAndHeight[1] - getHeight()) > 0.1f) {
			float aspectRatio = 1f * widthAndHeight[0] / widthAndHeight[1];
			float invAspectRatio = 1f * widthAndHeight[1] / widthAndHeight[0];
			float imageAspectRatio = getWidth() / getHeight();
			float invImageAspectRatio = getHeight() / getWidth();
			if (Math.abs(aspectRatio - imageAspectRatio) > 0.01) {
				// Example: a 400 by 200 file in a 100 by 100 shape gives scale x 2 and scale y
				// 0.5; the wider file sets the vertical scale to 2 and moves it up by (2*100 -
				// 100)/2 = 50, giving matrix(1 0 0 2 0 -50).
				float scaleX = aspectRatio / imageAspectRatio;
				float scaleY = invAspectRatio / invImageAspectRatio;
				matrix.postScale(scaleX, scaleY);
				if (aspectRatio / invAspectRatio > imageAspectRatio / invImageAspectRatio) {
					matrixValues[4] = scaleX;
					float sub = (matrixValues[4] * getHeight() - getHeight()) * 0.5f;
					matrixValues[5] = matrixValues[5] - sub;
				} else {
					matrixValues[0] = scaleY;
					float sub = (matrixValues[0] * getWidth() - getWidth()) * 0.5f;
					matrixValues[2] = matrixValues[2] - sub;
				}
			}
		}
		// Each image node takes the next number from a shared counter as its id.
		imageNode.setAttribute("id", String.valueOf(SvgIds.imageIdSeq++));
		imageNode.setAttribute("x", String.valueOf(0));
		imageNode.setAttribute("y", String.valueOf(0));
		imageNode.setAttribute("width", String.valueOf(getWidth()));
		imageNode.setAttribute("height", String.valueOf(getHeight()));
		imageNode.setAttribute("transform", "matrix(" + matrixValues[0] + " 0 0 " + matrixValues[4] + " "
				+ matrixValues[2] + " " + matrixValues[5] + ")");
		imageNode.setAttribute("xlink:href", filePath);
		props.addChild(imageNode);
	}

	/**
	 * Reads back what saveState wrote: shapeSpans[0] and shapeSpanSizes[0] are cursors shared with
	 * the parent, advanced in place past the four strings and two sizes.
	 */
	@Override
	public void paintShape(TextRunState state, int[] shapeTextRuns, int[] shapeSpanSizes, int[] shapeSpans) {
		super.paintShape(state, shapeTextRuns, shapeSpanSizes, shapeSpans);
		if ((state.kind & 2) > 0) {
			formula = state.spans.get(shapeSpans[0]++).toString();
			resId = state.spans.get(shapeSpans[0]++).toString();
			filePath = state.spans.get(shapeSpans[0]++).toString();
			imageFormat = state.spans.get(shapeSpans[0]++).toString();
			setWidth(state.spanSizes.get(shapeSpanSizes[0]++));
			setHeight(state.spanSizes.get(shapeSpanSizes[0]++));
		}
	}

	@Override
	public ImageShape asFlags() {
		return this;
	}

	/**
	 * Unlike copyShape, a clone always copies the image file to a new resource when resId and
	 * filePath are both set.
	 */
	@Override
	public ImageShape clone() {
		ImageShape deep = super.clone().asFlags();
		deep.imageFormat = imageFormat;
		deep.formula = formula;
		if (hasTable()) {
			deep.table = table.copy();
		}

		if (hasPencilData()) {
			deep.pencilData = pencilData.copy(document.getDocumentModel(), pencilData, 0);
		}

		if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(filePath)) {
			// empty Image
		} else {
			duplicateImageFile(this, deep);
		}

		return deep;
	}

	/**
	 * Copies from's resolved file into the same folder under a time-stamped name with the same
	 * suffix and gives to the new resource; nothing changes if the document, path or file is
	 * missing or the copy fails.
	 */
	public final void duplicateImageFile(ImageShape from, ImageShape to) {
		BackgroundController currentDoc = document.getDocumentModel();
		if (currentDoc == null)
			return;
		String resolvePath = currentDoc.resolveRelation(from.resId);
		if (TextUtils.isEmpty(resolvePath))
			return;
		if (!new File(resolvePath).exists())
			return;

		int index = resolvePath.lastIndexOf(File.separator);
		int index2 = resolvePath.lastIndexOf(".");
		String path = resolvePath.substring(0, index);
		String suffix = resolvePath.substring(index2);
		// For example, ".../media/pic.png" is copied to ".../media/<millis>.png".
		String format = path + File.separatorChar + System.currentTimeMillis() + suffix;
		FileHelper.copyFileSilently(resolvePath, format);

		File file = new File(format);
		if (!file.exists())
			return;
		int relPath = currentDoc.addResource(file.getName());
		to.resId = "rId" + relPath;
		to.filePath = format;
	}

	/**
	 * Reverses toFormatName for exported file names: known names give their lower-case extension,
	 * "SVG" gives "SVG", and anything else gives "png".
	 */
	public String toFileExtension(String s) {
		s = s.toUpperCase();
		if ("BMP".equalsIgnoreCase(s))
			return "bmp";
		if ("JPG".equalsIgnoreCase(s))
			return "jpg";
		if ("JPEG".equalsIgnoreCase(s))
			return "jpeg";
		if ("PPM".equalsIgnoreCase(s))
			return "ppm";
		if ("XBM".equalsIgnoreCase(s))
			return "xbm";
		if ("XPM".equalsIgnoreCase(s))
			return "xpm";
		if ("TIF".equalsIgnoreCase(s))
			return "tif";
		if("TIFF".equalsIgnoreCase(s))
			return "tiff";
		if ("ICO".equalsIgnoreCase(s))
			return "ico";
		if (s.equalsIgnoreCase("svg")) {
			return "SVG";
		} else
			return "png";
	}

	public final Rect sourceBounds = new Rect();
	public final Rect drawBounds = new Rect();
	/**
	 * Keyed by path plus width plus height; draw keeps at most one entry, and updateImage empties
	 * it.
	 */
	public Map<String, Picture> pictureCache;

	/**
	 * 解析并获取真实图片路径,如果需要则缓存到~目录
	 */
	public final String getCachedBitmapPath() {
		BackgroundController currentDoc = document.getDocumentModel();
		String src;
		// 判断是否含有相对路径;
		src = currentDoc.resolveRelation(resId);
		File file = new File(src);
		if (FileUtils.getFileSize(file) < 300 * 1024) // 300kb以下的直接显示，大图使用本地缓存图片
			return src;
		// 优化显示大小
		float curScale = Math.max(currentDoc.getEditor().getView().getZoom(), 1);
		float originScale = ScreenScale.getDensity() * 2.6f;
		curScale = Math.min(curScale, originScale);
		curScale /= originScale;
		float optimizeValue = 8f;
		if (curScale >= 0.5f)
			optimizeValue = 2f;
		else if (curScale >= 0.2f)
			optimizeValue = 4f;

		optimizeValue = Math.min(optimizeValue, 100); // 优化上限值
		// The name joins this object's hash code, the current page's file id, the factor and the
		// file name, so each factor gets its own file, and an existing one is reused without
		// compressing again.
		String fileName = hashCode() + "_" + PageManager.getCurrentPage().getFile().getFileId() + "_" + (int) optimizeValue + "_" + file.getName();
		String cacheDstPath = FileUtils.getCacheDir() + fileName;
		File cacheFile = new File(cacheDstPath);
		if (!cacheFile.exists())
			BitmapUtils.compressToFile(src, cacheDstPath, (int) optimizeValue);
		return cacheDstPath;
	}
	public ImageRef getPencilData() {
		return pencilData;
	}

	public String getResId() {
		return resId;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Stores the converted path back into filePath when it differs, so later reads see the
	 * converted form.
	 */
	public String getResolvedPath(BackgroundController document) {
		String path = resolvePath(document, filePath);
		if (!path.equals(filePath)) {
			filePath = path;
		}
		return path;
	}
	public String resolvePath(BackgroundController document, String path) {
		return document.toCachePath(path);
	}

	/**
	 * Replaces the picture in place with the file at filepath, keeping the image's size: the file
	 * is copied into the map's media folder and added to the document's resources.
	 */
	public void updateImage(String filepath, String filetype) {
		// The shape's width and height are left unchanged, so the new file is stretched to the
		// existing size.
		File fromFile = new File(filepath);
		BackgroundController currentDoc = document.getDocumentModel();
		if (!fromFile.exists() || currentDoc == null)
			return;
		imageFormat = toFormatName(filetype);
		String dstPath = MapFileUtils.getMediaDir(currentDoc.getCloudFile());
		File dstDir = new File(dstPath);
		if (!dstDir.exists()) {
			if (!dstDir.mkdirs())
				return;
		}
		filePath = dstPath + System.currentTimeMillis() + "." + filetype;
		FileHelper.copyFileSilently(filepath, filePath);
		File file = new File(filePath);
		if (!file.exists())
			return;
		resId = "rId" + currentDoc.addResource(file.getName());
		// The cached recording is dropped so the next draw decodes the new file.
		if (pictureCache != null)
			pictureCache.clear();
		updateMatrix();
		updateBounds(false);
	}
}
