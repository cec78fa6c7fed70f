// Runs in-process (gmavenplus, phase initialize, after Maven resolved the test-scope dependency graph).
// Maven resolves <type>aar</type> artifacts but its default handler for "aar" says "not on the class path".
// For every resolved AAR: unpack it once into target/aars/<g>_<a>_<v>/, point the artifact at its classes.jar
// and give it a handler that is added to the class path. Maven resolves a project's dependencies only once per
// build, so compiler, kotlin and surefire all see the same (modified) Artifact objects.
// Writes target/aars/index.tsv (scope, coordinates, dir) for build/android_res.py (aapt -S / --extra-packages).
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def root = new File(project.build.directory, 'aars')
root.mkdirs()
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'
handler.extension = 'aar'

def artifacts = project.artifacts
if (artifacts.isEmpty()) {
    throw new IllegalStateException('aar-classpath: dependencies are not resolved yet (project.artifacts is empty)')
}

def unzip = { File zip, File dir ->
    def base = dir.canonicalPath + File.separator
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(base)) throw new IllegalStateException("bad zip entry ${e.name} in ${zip}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

def index = []
def extra = []
artifacts.findAll { it.type == 'aar' }.each { a ->
    def aarFile = a.file
    def dir = new File(root, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != aarFile.path) {
        dir.deleteDir(); dir.mkdirs()
        unzip(aarFile, dir)
        stamp.text = aarFile.path
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = handler
    } else {
        log.warn("aar-classpath: ${a} has no classes.jar")
    }
    // jars bundled inside the AAR (libs/*.jar) become extra class path entries
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-libs-' + j.name.replace('.jar', ''), a.baseVersion,
                a.scope, 'jar', null, handler)
        x.file = j
        extra << x
    }
    index << [a.scope, "${a.groupId}:${a.artifactId}:${a.baseVersion}", dir.path].join('\t')
}
artifacts.addAll(extra)
new File(root, 'index.tsv').text = index.join('\n') + '\n'
log.info("aar-classpath: ${index.size()} AARs on the class path (+${extra.size()} bundled jars)")
