// Unpacks each aar, puts its classes.jar on the classpath, and makes R with Debian's aapt.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def base = project.basedir
def target = new File(project.build.directory)
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}/${a.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
        new File(dir, 'res').exists() && new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
    }
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        new ZipOutputStream(new FileOutputStream(jar)).close()
    }
    a.file = jar
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    a.artifactHandler = handler
    if (new File(dir, 'res').exists()) {
        resDirs << new File(dir, 'res')
    }
    def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
    if (m.find()) {
        packages << m.group(1)
    }
}

def gen = new File(target, 'generated-sources/aapt')
def apk = new File(target, 'aapt/resources.ap_')
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
project.addTestCompileSourceRoot(new File(base, 'launcher').path)

def inputs = [new File(base, 'src/main/AndroidManifest.xml'), new File(base, 'pom.xml')]
new File(base, 'src/main/res').eachFileRecurse { inputs << it }
if (apk.exists() && inputs.every { it.lastModified() <= apk.lastModified() }) {
    return
}
gen.mkdirs()
apk.parentFile.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${base}/src/main/AndroidManifest.xml",
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', "${base}/src/main/res"]
resDirs.each { cmd << '-S' << it.path }
cmd << '--extra-packages' << packages.join(':') << '-J' << gen.path << '-F' << apk.path
def proc = cmd.execute()
def out = new StringBuffer()
proc.consumeProcessOutput(out, out)
if (proc.waitFor() != 0) {
    println out
    throw new RuntimeException('aapt failed')
}
