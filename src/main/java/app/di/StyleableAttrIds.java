/*
 * Holds a fixed table of int arrays as public static final fields, with no methods, so everything
 * these values do depends on code that reads them by field name and by index. Each array is built
 * once, when the class initializes. The final modifier fixes each reference, but the elements stay
 * writable, and every reader shares the same instance, so a write to any element is seen
 * everywhere. Every non-empty array lists its values in strictly ascending order with no repeats.
 * The same value often appears in several arrays at different positions, so an index only has
 * meaning within its own array.
 */
package app.di;

/**
 * Attribute resource id arrays, one array per styleable declaration.
 */
public final class StyleableAttrIds {

  /**
   * Three ascending values. The middle value 2130969229 is at index 1 here, but at index 0 in
   * attrSetA1, index 1 in attrSetJ4 and index 2 in attrSetZ2, so a position found in one array
   * cannot be reused for another.
   */
  public static final int[] attrSetA = new int[] {
    2130968869, 2130969229, 2130969956
  };
  /**
   * Empty array with length zero, so reading index 0 throws ArrayIndexOutOfBoundsException. The
   * form new int[0] used at attrSetF gives the same result. Each empty field is still its own
   * object, so comparing two of them with == is false.
   */
  public static final int[] attrSetB = new int[] { };
  /**
   * Single value 16842931, which is also the first element of attrSetB0 and attrSetW0Alt.
   */
  public static final int[] attrSetC = new int[] {
    16842931
  };
  /**
   * Two consecutive values, so the second index equals the first value plus one minus the first.
   */
  public static final int[] attrSetD = new int[] {
    2130970037, 2130970038
  };
  /**
   * Single value 16843071, which also sits at index 9 of attrSetAltX.
   */
  public static final int[] attrSetE = new int[] {
    16843071
  };
  public static final int[] attrSetF = new int[0];
  /**
   * Six ascending values written on one line; line layout has no effect on the array, only the
   * order of the values does.
   */
  public static final int[] attrSetG = new int[] { 2130968664, 2130968671, 2130968803, 2130969142, 2130969806, 2130969970 };
  public static final int[] attrSetH = new int[] { 2130969049, 2130969258 };
  /**
   * 16842755 at index 0 is also the only element of attrSetG0 and attrSetA0Alt, and the first
   * element of attrSetY0, attrSetZ0 and attrSetH2.
   */
  public static final int[] attrSetI = new int[] {
    16842755, 2130968593, 2130968959, 2130968960, 2130969853
  };
  public static final int[] attrSetJ = new int[] {
    2130969531
  };
  public static final int[] attrSetK = new int[] { };
  /**
   * Same six values as attrSetF4, but a separate array object, so a write to one does not reach
   * the other.
   */
  public static final int[] attrSetL = new int[] {
    16843036, 16843156, 16843157, 16843158, 16843532, 16843533
  };
  public static final int[] attrSetM = new int[] { 16842960, 16843161
  };
  /**
   * 16843161 is at index 0 here, index 1 in attrSetM and the only element of attrSetG4.
   */
  public static final int[] attrSetN = new int[] { 16843161, 16843849, 16843850, 16843851
  };
  public static final int[] attrSetO = new int[] { };
  /**
   * The run breaks after 2130969784, so 2130969788 lands at index 2, not at the offset 5 its value
   * would suggest.
   */
  public static final int[] attrSetP = new int[] {
    2130969783, 2130969784, 2130969788, 2130969789
  };
  public static final int[] attrSetQ = new int[] {
    2130969412, 2130969413, 2130969414
  };
  public static final int[] attrSetR = new int[] { };
  /**
   * One small value first, then three larger ones; the last two are consecutive, at indices 2 and
   * 3.
   */
  public static final int[] attrSetS = new int[] {
    16843033, 2130969769, 2130969953, 2130969954
  };
  public static final int[] attrSetT = new int[] {
    16843074, 2130969932, 2130969933, 2130969934
  };
  /**
   * Seven values: a small one at index 0, four consecutive at indices 1 to 4, then two more
   * consecutive at indices 5 and 6.
   */
  public static final int[] attrSetU = new int[] {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };
  public static final int[] attrSetV = new int[] { };
  public static final int[] attrSetW = new int[] { };
  public static final int[] attrSetX = new int[] { };
  /**
   * 2130969956 is the last element here, at index 3, and also the last element of attrSetA at
   * index 2.
   */
  public static final int[] attrSetY = new int[] { 2130968735, 2130969229, 2130969858, 2130969956
  };
  public static final int[] attrSetZ = new int[] { };

  /**
   * Thirteen consecutive values, so index equals value minus 2130969756; for example, 2130969760
   * maps to 4 and 2130969768 maps to 12.
   */
  public static final int[] attrSetAltA = new int[] { 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768 };
  /**
   * Single value 2130969956. attrSetQ0, attrSetS4 and attrSetV4 hold the same one value, each in
   * its own array.
   */
  public static final int[] attrSetAltB = new int[] {
    2130969956
  };
  public static final int[] attrSetAltC = new int[] { };
  /**
   * A small value at index 0, followed by two larger ones at indices 1 and 2.
   */
  public static final int[] attrSetAltD = new int[] { 16843072, 2130968862, 2130969308 };
  public static final int[] attrSetAltE = new int[] { };
  public static final int[] attrSetAltF = new int[] { 2130968638 };
  public static final int[] attrSetAltG = new int[] { 2130969661, 2130969722 };
  public static final int[] attrSetAltH = new int[] { };
  public static final int[] attrSetAltI = new int[] {
    2130969229, 2130969857
  };
  /**
   * 16843016 at index 0, then three consecutive values at indices 1 to 3.
   */
  public static final int[] attrSetAltJ = new int[] { 16843016, 2130968753, 2130968754, 2130968755 };
  public static final int[] attrSetAltK = new int[] { };
  /**
   * Seven values in two runs: 2130968779 to 2130968781 at indices 1 to 3, and 2130969740 to
   * 2130969741 at indices 5 and 6.
   */
  public static final int[] attrSetAltL = new int[] { 2130968758, 2130968779, 2130968780, 2130968781, 2130969692, 2130969740, 2130969741 };
  public static final int[] attrSetAltM = new int[] { 2130969225, 2130969226, 2130969227, 2130969228 };
  public static final int[] attrSetAltN = new int[] { 2130969082, 2130969794, 2130969795 };
  public static final int[] attrSetAltO = new int[] { 2130969253, 2130969255, 2130969256 };
  public static final int[] attrSetAltP = new int[] { 2130968792, 2130968795 };
  public static final int[] attrSetAltQ = new int[] { 2130968793, 2130969494, 2130969693 };
  public static final int[] attrSetAltR = new int[] { };
  public static final int[] attrSetAltS = new int[] { 2130969356, 2130969357 };
  public static final int[] attrSetAltT = new int[] { 2130970034 };
  /**
   * Three small values at indices 0 to 2, followed by two larger ones; 16843173 also opens
   * attrSetC0Alt.
   */
  public static final int[] attrSetAltU = new int[] { 16843173, 16843551, 16844359, 2130968639, 2130969337 };
  public static final int[] attrSetAltV = new int[] { 16843015, 2130968723, 2130968733, 2130968734 };
  public static final int[] attrSetAltW = new int[] { };
  /**
   * 91 values at indices 0 to 90: fourteen small values, then 77 larger ones. The run from
   * 2130969099 skips 2130969112, so the index is value minus 2130969078 up to 2130969111 (index
   * 33), and 2130969113 then sits at index 34, not 35. The run also skips 2130969400.
   */
  public static final int[] attrSetAltX = new int[] { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
    16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968682, 2130968683, 2130968684, 2130968752,
    2130968863, 2130968866, 2130968867, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
    2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114,
    2130969115, 2130969116, 2130969117, 2130969350, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362,
    2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371,
    2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380,
    2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389,
    2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
    2130969399, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408,
    2130969411 };
  /**
   * Two values; 2130968869 is also the first element of attrSetA and attrSetJ0.
   */
  public static final int[] attrSetAltY = new int[] { 2130968869, 2130969641 };
  public static final int[] attrSetAltZ = new int[] { };
  public static final int[] attrSetA0 = new int[] { 2130969336, 2130969791 };
  /**
   * Holds 2130969400, 2130969409 and 2130969410, which attrSetAltX leaves out of its long run.
   */
  public static final int[] attrSetB0 = new int[] { 16842931, 2130969353, 2130969354, 2130969355, 2130969400, 2130969409, 2130969410 };
  public static final int[] attrSetC0 = new int[] { 2130969181, 2130969182 };
  public static final int[] attrSetD0 = new int[] { 2130968901, 2130969229, 2130969338 };
  /**
   * 40 values. 2130968895 sits alone at index 0. From index 1 to 39 the values are consecutive, so
   * index equals value minus 2130968907; for example, 2130968920 maps to 13.
   */
  public static final int[] attrSetE0 = new int[] { 2130968895, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913,
    2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922,
    2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931,
    2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940,
    2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946 };

  /**
   * Empty, so its length is zero and any element read throws.
   */
  public static final int[] attrSetF0 = new int[] { };
  public static final int[] attrSetG0 = new int[] { 16842755 };
  public static final int[] attrSetH0 = new int[] { };
  public static final int[] attrSetI0 = new int[] { 2130969017 };
  /**
   * Three ascending values; 2130969338 is also the last element of attrSetD0.
   */
  public static final int[] attrSetJ0 = new int[] { 2130968869, 2130968995, 2130969338 };
  public static final int[] attrSetK0 = new int[] { 2130968975, 2130969047, 2130969956 };
  public static final int[] attrSetL0 = new int[] { 2130969694 };
  public static final int[] attrSetM0 = new int[] { 16842948, 2130969014, 2130969015, 2130969016 };
  /**
   * Seven values; 2130969060 and 2130969061 are the only consecutive pair, at indices 2 and 3.
   */
  public static final int[] attrSetN0 = new int[] { 2130968806, 2130969017, 2130969060, 2130969061, 2130969153, 2130969728, 2130969732 };
  public static final int[] attrSetO0 = new int[] { 2130968685, 2130968686 };
  public static final int[] attrSetP0 = new int[] { 2130968697, 2130968894, 2130969691 };
  public static final int[] attrSetQ0 = new int[] { 2130969956 };
  public static final int[] attrSetR0 = new int[] { };
  public static final int[] attrSetS0 = new int[] { 2130968685 };
  public static final int[] attrSetT0 = new int[] { 2130969325, 2130969420 };
  /**
   * Seven consecutive values, so index equals value minus 2130969120; 2130969126 is at index 6.
   */
  public static final int[] attrSetU0 = new int[] { 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126 };
  public static final int[] attrSetV0 = new int[] { };
  public static final int[] attrSetW0 = new int[] { 16843017, 16843264, 2130969132 };
  /**
   * Six values; 2130969229 at index 0 and 2130969956 at index 5 both appear in many other arrays.
   */
  public static final int[] attrSetX0 = new int[] { 2130969229, 2130969232, 2130969234, 2130969239, 2130969241, 2130969956 };
  public static final int[] attrSetY0 = new int[] { 16842755, 16842960, 16842961 };
  /**
   * The same values as attrSetY0 minus its middle one, so 16842961 moves from index 2 there to
   * index 1 here.
   */
  public static final int[] attrSetZ0 = new int[] { 16842755, 16842961 };
  public static final int[] attrSetA0Alt = new int[] { 16842755 };
  public static final int[] attrSetB0Alt = new int[] { };
  public static final int[] attrSetC0Alt = new int[] { 16843173, 16844052 };
  /**
   * Gaps after 2130969167 and 2130969171 mean 2130969177 sits at index 5, not at the offset 11 its
   * value would give.
   */
  public static final int[] attrSetD0Alt = new int[] { 2130969166, 2130969167, 2130969169, 2130969170, 2130969171, 2130969177 };
  public static final int[] attrSetE0Alt = new int[] { };
  public static final int[] attrSetF0Alt = new int[] { 2130969516 };
  /**
   * Ten consecutive values, so index equals value minus 2130969199; 2130969203 maps to 4.
   */
  public static final int[] attrSetG0Alt = new int[] { 2130969199, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208 };
  public static final int[] attrSetH0Alt = new int[] { 16842901, 16842904, 16842965, 2130969276 };
  public static final int[] attrSetI0Alt = new int[] { };
  /**
   * Two runs: three consecutive values at indices 0 to 2, then four values starting at 2130969614
   * at indices 3 to 6.
   */
  public static final int[] attrSetJ0Alt = new int[] { 2130969463, 2130969464, 2130969465, 2130969614, 2130969616, 2130969617, 2130969620 };
  public static final int[] attrSetK0Alt = new int[] { 16843087, 16843088, 16843101, 16843296, 2130969188 };
  public static final int[] attrSetL0Alt = new int[] { };
  public static final int[] attrSetM0Alt = new int[] { };
  /**
   * Written as new int[0], equivalent to the empty braces used by neighbouring fields: length
   * zero, its own object.
   */
  public static final int[] attrSetN0Alt = new int[0];
  public static final int[] attrSetO0Alt = new int[0];
  public static final int[] attrSetP0Alt = new int[0];
  public static final int[] attrSetQ0Alt = new int[] { };
  public static final int[] attrSetR0Alt = new int[] { };
  public static final int[] attrSetS0Alt = new int[] { };
  /**
   * 68 values. They share much of the 2130969358 run with attrSetAltX but at other positions:
   * 2130969358 is at index 15 here and at index 40 there. This array omits 2130969389, which
   * attrSetAltX includes, and adds four values above 2130969408 at its end.
   */
  public static final int[] attrSetT0Alt = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
    16843702, 2130968682, 2130968683, 2130968684, 2130968752, 2130968866, 2130968867, 2130969358, 2130969359,
    2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368,
    2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
    2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
    2130969387, 2130969388, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396,
    2130969397, 2130969398, 2130969399, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
    2130969407, 2130969408, 2130969515, 2130969520, 2130969526, 2130969530 };
  public static final int[] attrSetU0Alt = new int[] { 2130969459, 2130969742 };
  public static final int[] attrSetV0Alt = new int[] { };
  /**
   * Four values; 16842996 and 16842997 at indices 1 and 2 also appear in attrSetT0Alt at the same
   * indices.
   */
  public static final int[] attrSetW0Alt = new int[] { 16842931, 16842996, 16842997, 16843137 };
  public static final int[] attrSetX0Alt = new int[] { 2130969250, 2130969254 };
  public static final int[] attrSetY0Alt = new int[] { 16843436, 16843437 };
  /**
   * Four ascending values; 2130969857 at index 1 also appears in attrSetAltI and attrSetW3.
   */
  public static final int[] attrSetZ0Alt = new int[] { 2130969438, 2130969857, 2130969897, 2130969911 };

  public static final int[] attrSetA1 = new int[] { 2130969229, 2130969231, 2130969438 };
  public static final int[] attrSetB1 = new int[] { 2130968788, 2130969245, 2130969246 };
  /**
   * Sixteen consecutive values, so index equals value minus 2130969443; for example, 2130969450
   * maps to 7.
   */
  public static final int[] attrSetC1 = new int[] { 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458 };
  public static final int[] attrSetD1 = new int[] { };
  public static final int[] attrSetE1 = new int[] { 2130968666, 2130968667, 2130968668, 2130968669 };
  public static final int[] attrSetF1 = new int[] { 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471 };
  /**
   * Two small values at indices 0 and 1, then four consecutive larger ones at indices 2 to 5.
   */
  public static final int[] attrSetG1 = new int[] { 16843296, 16843916, 2130969735, 2130969736, 2130969737, 2130969738 };
  public static final int[] attrSetH1 = new int[] { };
  public static final int[] attrSetI1 = new int[] { 16842766, 2130968757, 2130969692, 2130969741 };
  public static final int[] attrSetJ1 = new int[] { };
  public static final int[] attrSetK1 = new int[] { };
  public static final int[] attrSetL1 = new int[] { };
  public static final int[] attrSetM1 = new int[] { };
  public static final int[] attrSetN1 = new int[] { 2130969786, 2130969787 };
  public static final int[] attrSetO1 = new int[] { 2130968983, 2130968985, 2130968986, 2130968988, 2130969343 };
  public static final int[] attrSetP1 = new int[] { 2130968733, 2130970027 };
  public static final int[] attrSetQ1 = new int[] { 2130969695, 2130969703 };
  public static final int[] attrSetR1 = new int[] { 2130969920, 2130969921, 2130969922, 2130969990, 2130969991, 2130969992 };
  /**
   * Shares its last two values with attrSetT1; only the first element differs.
   */
  public static final int[] attrSetS1 = new int[] { 16843958, 16844159, 2130969419 };
  public static final int[] attrSetT1 = new int[] { 16842804, 16844159, 2130969419 };
  public static final int[] attrSetU1 = new int[] { 2130968794, 2130969334 };
  /**
   * Five ascending values with no consecutive pair, so each index must be found by searching, not
   * by arithmetic on the value.
   */
  public static final int[] attrSetV1 = new int[] { 2130969440, 2130969442, 2130969581, 2130969803, 2130969957 };
  public static final int[] attrSetW1 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
  public static final int[] attrSetX1 = new int[] { };

  public static final int[] attrSetY1 = new int[] { };
  public static final int[] attrSetZ1 = new int[] { 2130969772 };
  /**
   * Six consecutive values, so index equals value minus 2130969532.
   */
  public static final int[] attrSetA2 = new int[] { 2130969532, 2130969533, 2130969534, 2130969535, 2130969536, 2130969537 };
  public static final int[] attrSetB2 = new int[] { 2130968646, 2130968993, 2130969569, 2130969571, 2130969630, 2130969998 };
  public static final int[] attrSetC2 = new int[] { 2130969605, 2130969608 };
  /**
   * Six values; 2130969570 at index 4 also appears in attrSetF3 at index 3.
   */
  public static final int[] attrSetD2 = new int[] { 2130968649, 2130968948, 2130969350, 2130969538, 2130969570, 2130969729 };
  public static final int[] attrSetE2 = new int[] { 2130968965, 2130969351 };
  public static final int[] attrSetF2 = new int[] { 2130969854, 2130969855, 2130969856 };
  public static final int[] attrSetG2 = new int[] { };
  public static final int[] attrSetH2 = new int[] { 16842755, 16843245, 2130968651, 2130969599 };
  /**
   * One small value at index 0, then three larger ones; 2130968593 is also at index 1 of attrSetI.
   */
  public static final int[] attrSetI2 = new int[] { 16844014, 2130968593, 2130969525, 2130970024 };
  public static final int[] attrSetJ2 = new int[] { 2130969774 };
  public static final int[] attrSetK2 = new int[] { 2130969578 };
  public static final int[] attrSetL2 = new int[] { 2130968967 };
  public static final int[] attrSetM2 = new int[] { 2130969137 };
  /**
   * Three small values, then 2130969462 and 2130969695; the last is also the first element of
   * attrSetQ1.
   */
  public static final int[] attrSetN2 = new int[] { 16843093, 16843097, 16843173, 2130969462, 2130969695 };
  public static final int[] attrSetO2 = new int[] { };
  public static final int[] attrSetP2 = new int[] { 2130969141, 2130969313, 2130969524, 2130969614, 2130969620 };
  public static final int[] attrSetQ2 = new int[] { 2130969229, 2130969239, 2130969598 };
  public static final int[] attrSetR2 = new int[] { };
  public static final int[] attrSetS2 = new int[] { 16842753, 16842960 };
  /**
   * Six consecutive values ending at 2130969593; attrSetU2 continues the sequence from 2130969594
   * without overlap.
   */
  public static final int[] attrSetT2 = new int[] { 2130969588, 2130969589, 2130969590, 2130969591, 2130969592, 2130969593 };
  public static final int[] attrSetU2 = new int[] { 2130969594, 2130969595, 2130969596, 2130969597 };
  public static final int[] attrSetV2 = new int[] { 2130968791, 2130969852 };
  public static final int[] attrSetW2 = new int[] { };
  /**
   * 17 values: three small ones, then fourteen consecutive values where index equals value minus
   * 2130968573; for example, 2130968580 maps to 7.
   */
  public static final int[] attrSetX2 = new int[] { 16843056, 16843090, 16843660, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589 };
  public static final int[] attrSetY2 = new int[] { 2130969610 };
  /**
   * Four values; 2130968975 and 2130969956 also appear together in attrSetK0 and attrSetJ4.
   */
  public static final int[] attrSetZ2 = new int[] { 2130968606, 2130968975, 2130969229, 2130969956 };
  public static final int[] attrSetA3 = new int[] { };
  public static final int[] attrSetB3 = new int[] { 2130969915 };
  public static final int[] attrSetC3 = new int[] { 16843126, 16843465, 2130969611 };
  public static final int[] attrSetD3 = new int[] { 2130969782 };
  public static final int[] attrSetE3 = new int[] { 2130969248, 2130969679 };
  /**
   * Includes 2130969389, which attrSetT0Alt leaves out of its run.
   */
  public static final int[] attrSetF3 = new int[] { 16842972, 16843551, 2130969389, 2130969570, 2130970035 };
  public static final int[] attrSetG3 = new int[] { 2130969494 };
  public static final int[] attrSetH3 = new int[] { 2130969528, 2130970029 };
  public static final int[] attrSetI3 = new int[] { 2130969613, 2130969619 };
  public static final int[] attrSetJ3 = new int[] { };
  public static final int[] attrSetK3 = new int[] { 2130968815 };
  public static final int[] attrSetL3 = new int[] { 2130969024, 2130969674, 2130969773 };
  /**
   * Same three values as attrSetL3, held in a separate array object.
   */
  public static final int[] attrSetM3 = new int[] { 2130969024, 2130969674, 2130969773 };
  public static final int[] attrSetN3 = new int[] { 2130968665, 2130969303, 2130969658 };
  public static final int[] attrSetO3 = new int[] { 2130969259 };
  public static final int[] attrSetP3 = new int[] { 2130968692 };
  public static final int[] attrSetQ3 = new int[] { };
  public static final int[] attrSetR3 = new int[] { };
  /**
   * Ten values in two runs: five from 2130968889 at indices 0 to 4, and five from 2130968896 at
   * indices 5 to 9, skipping two values in between.
   */
  public static final int[] attrSetS3 = new int[] { 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900 };
  public static final int[] attrSetT3 = new int[] { };
  /**
   * Seven values in two runs; attrSetV3 holds exactly the nine values between those runs, so
   * together the two arrays cover 2130969706 to 2130969721 without overlap.
   */
  public static final int[] attrSetU3 = new int[] { 2130969706, 2130969707, 2130969708, 2130969709, 2130969719, 2130969720, 2130969721 };
  public static final int[] attrSetV3 = new int[] { 2130969710, 2130969711, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718 };
  public static final int[] attrSetW3 = new int[] { 2130968665, 2130969230, 2130969236, 2130969857, 2130969956 };
  public static final int[] attrSetX3 = new int[] { };
  public static final int[] attrSetY3 = new int[] { 2130968730, 2130968848, 2130969680 };
  public static final int[] attrSetZ3 = new int[] { };
  /**
   * Three consecutive values, at indices 0 to 2.
   */
  public static final int[] attrSetA4 = new int[] { 2130969747, 2130969748, 2130969749 };
  public static final int[] attrSetB4 = new int[] { };
  public static final int[] attrSetC4 = new int[] { 2130968591, 2130968592 };
  public static final int[] attrSetD4 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969648 };
  public static final int[] attrSetE4 = new int[] { 16842960, 2130968868 };
  /**
   * Same six values as attrSetL, in a separate array object.
   */
  public static final int[] attrSetF4 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
  public static final int[] attrSetG4 = new int[] { 16843161 };
  public static final int[] attrSetH4 = new int[] { 2130968970 };
  public static final int[] attrSetI4 = new int[] { 2130970013 };
  public static final int[] attrSetJ4 = new int[] { 2130968975, 2130969229, 2130969745, 2130969956 };
  public static final int[] attrSetK4 = new int[] { };
  public static final int[] attrSetL4 = new int[] { };
  public static final int[] attrSetM4 = new int[] { 2130970027 };
  public static final int[] attrSetN4 = new int[] { 16842754, 16842994, 16843087 };
  /**
   * 27 values. Up to index 21 the index equals value minus 2130969823. The list then skips
   * 2130969845 and 2130969848, so 2130969846 is at index 22 and 2130969849 at index 24.
   */
  public static final int[] attrSetO4 = new int[] { 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829,
    2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836, 2130969837, 2130969838,
    2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844, 2130969846, 2130969847, 2130969849,
    2130969850, 2130969851 };
  /**
   * One value at index 0, five consecutive ones at indices 1 to 5, and 2130969694 at index 6,
   * which is also the only element of attrSetL0.
   */
  public static final int[] attrSetP4 = new int[] { 2130968642, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969694 };
  public static final int[] attrSetQ4 = new int[] { 16842904, 16842964 };
  public static final int[] attrSetR4 = new int[] { };
  public static final int[] attrSetS4 = new int[] { 2130969956 };
  public static final int[] attrSetT4 = new int[] { 2130969904 };
  public static final int[] attrSetU4 = new int[] { };
  public static final int[] attrSetV4 = new int[] { 2130969956 };
  public static final int[] attrSetW4 = new int[] { 16842804, 2130969033, 2130969034 };
  /**
   * 18 values: 16843840 at index 0, then seventeen consecutive values where index equals value
   * minus 2130969935; for example, 2130969940 maps to 5.
   */
  public static final int[] attrSetX4 = new int[] { 16843840, 2130969936, 2130969937, 2130969938, 2130969939, 2130969940, 2130969941,
    2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969947, 2130969948, 2130969949, 2130969950,
    2130969951, 2130969952 };
  /**
   * Seven consecutive values, so index equals value minus 2130970006.
   */
  public static final int[] attrSetY4 = new int[] { 2130970006, 2130970007, 2130970008, 2130970009, 2130970010, 2130970011, 2130970012 };
  public static final int[] attrSetZ4 = new int[] { };
  public static final int[] attrSetA5 = new int[] { };
  /**
   * Eleven values: nine consecutive ones from 16843552 at indices 0 to 8, then 16843770 at 9 and
   * 16843840 at 10. 16843840 also sits at index 13 of attrSetAltX and index 0 of attrSetX4.
   */
  public static final int[] attrSetB5 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
    16843560, 16843770, 16843840 };
  public static final int[] attrSetC5 = new int[] { };
  public static final int[] attrSetD5 = new int[] { 16842753, 16842754 };
  public static final int[] attrSetE5 = new int[] { 2130970022, 2130970023 };
  public static final int[] attrSetF5 = new int[] { 2130968868, 2130969668, 2130969669, 2130969670, 2130969671 };
  /**
   * Two small values, then three larger ones; 2130969615 and 2130969618 fall between values used
   * by attrSetJ0Alt.
   */
  public static final int[] attrSetG5 = new int[] { 16842752, 16842970, 2130969615, 2130969618, 2130969916 };
  public static final int[] attrSetH5 = new int[] { 16842964, 2130968673, 2130968674 };
  public static final int[] attrSetI5 = new int[] { 16842948 };
  public static final int[] attrSetJ5 = new int[] { 16842960, 16842994, 16842995 };
  public static final int[] attrSetK5 = new int[] { 2130968656, 2130969022, 2130969140, 2130970032 };
  /**
   * attrSetL5, attrSetM5 and attrSetN5 share no value and together hold each value from 2130970059
   * to 2130970067 exactly once: four here, four in attrSetM5 and one in attrSetN5.
   */
  public static final int[] attrSetL5 = new int[] { 2130970059, 2130970060, 2130970062, 2130970065 };
  public static final int[] attrSetM5 = new int[] { 2130970061, 2130970063, 2130970066, 2130970067 };
  /**
   * Single value 2130970064, which fills the gap between the ranges of attrSetL5 and attrSetM5.
   */
  public static final int[] attrSetN5 = new int[] { 2130970064 };
}
